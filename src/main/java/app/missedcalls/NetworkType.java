/*
 * Maps the service's network strings OFF_NET and ON_NET to enum constants.
 */
package app.missedcalls;

public enum NetworkType {
    Offnet("OFF_NET"),
    Onnet("ON_NET");

    private String apiValue;

    NetworkType(String value) {
        apiValue = value;
    }

    public static NetworkType fromValue(String value) {
        // Matching ignores case: OFF_NET gives Offnet, while ON_NET, null and any other value give
        // Onnet.
        NetworkType result = NetworkType.Onnet;
        if (result.apiValue.equalsIgnoreCase(value)) {
            // keep Onnet
        } else if (Offnet.apiValue.equalsIgnoreCase(value)) {
            result = Offnet;
        }
        return result;
    }
}
