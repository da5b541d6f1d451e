/*
 * Holds one parsed message from the missed-calls service as plain mutable fields, with nested
 * enums that turn the service's strings into constants; an unknown or null string never throws but
 * falls back to a default constant.
 */
package app.missedcalls;

public class Message {

    public int attachmentsCount;
    public String metadata;
    public byte[] thumbnail;
    /**
     * Stays Onnet until a parser assigns the value the service sent.
     */
    public NetworkType networkType = NetworkType.Onnet;
    public CallType callType;

    public String body;
    public String creationTime;
    public String deviceIp;
    public Direction direction;
    public String lastModifyTime;
    public String messageId;
    public String sendTime;
    public String status;
    public String to;
    public String from;
    public String fromDisplayName;
    public MessageType type;
    public String subType;
    public int conferenceSeqId;
    public boolean push;
    public ReadStatus userStatus;
    public boolean parsed = false;

    public enum MessageType {
        SMS,
        MissedCall;

        public static MessageType fromValue(String value) {
            // Only the exact, case-sensitive string MissedCall yields MissedCall; SMS, null and
            // anything else yield SMS.
            MessageType result = MessageType.SMS;
            if (!"SMS".equals(value) && "MissedCall".equals(value)) {
                result = MissedCall;
            }
            return result;
        }
    }

    public enum Direction {
        Outgoing,
        Incoming;

        public static Direction fromValue(String value) {
            // Only OUTBOUND yields Outgoing; INBOUND, null and any unknown value yield Incoming.
            Direction result = Direction.Incoming;
            if ("INBOUND".equals(value)) {
                // default path
            } else if ("OUTBOUND".equals(value)) {
                result = Direction.Outgoing;
            }
            return result;
        }
    }

    public enum ReadStatus {
        Unread,
        Read;

        public static ReadStatus fromValue(String value) {
            // Only UNREAD yields Unread; READ, null and any other value yield Read.
            ReadStatus result = ReadStatus.Read;
            if ("READ".equals(value)) {
                // default path
            } else if ("UNREAD".equals(value)) {
                result = ReadStatus.Unread;
            }
            return result;
        }
    }
}
