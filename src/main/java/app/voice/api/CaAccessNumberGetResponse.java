/*
 * Parses a JSON reply that lists cities with their dial-in numbers into CaAccessNumberInfo
 * entries, which getAccessNumbers then returns. parseResponseBody reads the "accessNumberInfo"
 * array in order and builds one entry per city with its distance and number list. The list is
 * published only after every city has parsed. CaAccessNumberInfo takes its first number as the
 * primary one and offers comparators for sorting by city name or by distance.
 */
package app.voice.api;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.JsonResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaAccessNumberGetResponse extends JsonResponse {
    /**
     * Null until a parse succeeds. A failed parse leaves any earlier value in place, because the
     * list is assigned only at the end.
     */
    private List accessNumbers;

    public CaAccessNumberGetResponse() {
        super("CaAccessNumberGetResponse");
    }

    @Override
    public boolean parseResponseBody() {
        try {
            List list = new ArrayList<>();
            // The whole list fails if "accessNumberInfo", a city or an "accessNumber" array is
            // missing, or if an "accessNumber" array is empty. A bad distance only affects its own entry.
            JSONArray accessNumberInfoArray = getJsonBody().getJSONArray("accessNumberInfo");
            for (int i = 0; i < accessNumberInfoArray.length(); i++) {
                JSONObject anInfo = accessNumberInfoArray.getJSONObject(i);
                String city = anInfo.getString("city");
                // Stays 0 when "distance" is absent or is not an integer string, so such cities
                // sort as nearest under DISTANCE_COMPARATOR.
                int distance = 0;
                if (anInfo.has("distance")) {
                    String distanceStr = anInfo.getString("distance");
                    try {
                        distance = Integer.parseInt(distanceStr);
                    } catch (Exception exception) {
                        Logger.get().error("CaAccessNumber_Get_Response: distance is not an integer: " + distanceStr);
                    }
                }
                List numbers = new ArrayList();
                JSONArray accessNumberArray = anInfo.getJSONArray("accessNumber");
                // This check is what lets the constructor below take element 0 as the primary
                // number.
                if (accessNumberArray.length() == 0) {
                    throw new JSONException("accessNumber array is empty for city: " + city);
                }
                for (int j = 0; j < accessNumberArray.length(); j++) {
                    numbers.add(accessNumberArray.getString(j));
                }

                list.add(new CaAccessNumberInfo(city, distance, numbers));
            }
            this.accessNumbers = list;
            return true;
        } catch (JSONException JSONException) {
            Logger.get().logException(ILogger.eTag.CALLS, "CaAccessNumberGetResponse:parseOKResponseBody() failed to parse Json", JSONException);
            return false;
        }
    }

    public List getAccessNumbers() {
        return this.accessNumbers;
    }

    /**
     * One city's access numbers. The public fields can be changed after construction, but
     * primaryNumber keeps the first number the list held at construction time.
     */
    public static class CaAccessNumberInfo {
        public static final Comparator CITY_COMPARATOR = new CityComparator();
        public static final Comparator DISTANCE_COMPARATOR = new DistanceComparator();
        private String primaryNumber;
        public String city;
        public int distance;
        public List numbers = new ArrayList();

        public CaAccessNumberInfo(String city, int distance, List numbers) {
            this.city = city;
            this.distance = distance;
            this.numbers = numbers;
            // Throws IndexOutOfBoundsException on an empty list. parseResponseBody rejects empty
            // arrays before it gets here.
            this.primaryNumber = (String) numbers.get(0);
        }

        public String getPrimaryNumber() {
            return this.primaryNumber;
        }

        public String getCity() {
            return this.city;
        }

        @Override
        public String toString() {
            return "[ city : " + this.city + ", distance : " + this.distance + ", " + "numbers : [ " + this.numbers + " ]";
        }

        private static class CityComparator implements Comparator, Serializable {
            @Override
            public int compare(Object object1, Object object2) {
                return this.compareByCity((CaAccessNumberInfo) object1, (CaAccessNumberInfo) object2);
            }

            public int compareByCity(CaAccessNumberInfo caAccessNumberInfo1, CaAccessNumberInfo caAccessNumberInfo2) {
                String caAccessNumberInfo1City = caAccessNumberInfo1.city;
                String caAccessNumberInfo2City = caAccessNumberInfo2.city;
                // The comparison ignores case, so "berlin" and "Berlin" compare as 0, and "berlin"
                // sorts before "Boston" because 'e' precedes 'o'.
                return String.CASE_INSENSITIVE_ORDER.compare(caAccessNumberInfo1City, caAccessNumberInfo2City);
            }
        }

        private static class DistanceComparator implements Comparator, Serializable {
            @Override
            public int compare(Object object1, Object object2) {
                return this.compareByDistance((CaAccessNumberInfo) object1, (CaAccessNumberInfo) object2);
            }

            public int compareByDistance(CaAccessNumberInfo caAccessNumberInfo1, CaAccessNumberInfo caAccessNumberInfo2) {
                // Ascending by distance. For distances 12 and 5 the result is 7, which is
                // positive, so the entry with 12 sorts after the one with 5.
                return caAccessNumberInfo1.distance - caAccessNumberInfo2.distance;
            }
        }
    }
}
