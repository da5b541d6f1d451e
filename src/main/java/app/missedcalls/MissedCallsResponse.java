/*
 * Turns the missed-calls servlet's JSON reply into Message objects. After the base class records
 * the status, setOkStatus streams the body only on a 200 result, maps each array element through
 * Gson into a Message and keeps only missed calls in messages, while lastCreationTime tracks the
 * creation time of the last element read. Elements of any other type get their attachment data
 * filled by applyMessageData and are then dropped. Parse failures are logged, never thrown, so
 * messages keeps whatever was read before a failure.
 */
package app.missedcalls;

import com.solvidor.extension.lib.Network.missed_calls.MessageGson;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.ErrorJsonResponse;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.utils.Base64Coder_solvidor;
import com.solvidor.infrastructure.utils.FunctionTimer;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissedCallsResponse extends ErrorJsonResponse {

    public List<Message> messages = new ArrayList<Message>();
    /**
     * Creation time of the last array element processed, of any type; stays 0 when nothing is
     * read.
     */
    public long lastCreationTime;

    public MissedCallsResponse() {
        super("GetMissedCallsResponse");
    }

    @Override
    protected void setOkStatus(HttpResponseCode httpCode) {
        super.setOkStatus(httpCode);

        // The timer spans the whole parse and is printed for every status, including non-200 ones.
        FunctionTimer timer = new FunctionTimer(this, "Messages_Get_Response");
        switch (getStatus()) {
            case OK_200:
                try {
                    com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new StringReader(getResponseBody()));
                    // The body must be an object whose first member is the message array; that
                    // member's name is read and ignored, so a different first member makes
                    // beginArray throw, and the outer catch ends parsing with no messages.
                    reader.beginObject();

                    reader.nextName();
                    reader.beginArray();

                    com.google.gson.Gson parser = new com.google.gson.Gson();

                    while (reader.hasNext()) {
                        // Gson reads one array element at a time from the shared reader, so the
                        // whole body is never bound to a single object.
                        MessageGson messageGson = (MessageGson) parser.fromJson(reader, MessageGson.class);
                        Logger.get().debug(ILogger.eTag.NETWORK, messageGson.toString());

                        Message message = new Message();
                        message.attachmentsCount = messageGson.attachmentsCount;
                        message.body = messageGson.body;
                        // Numeric times and ids are stored as decimal strings; creationTime is
                        // parsed back to a long further down.
                        message.creationTime = Long.toString(messageGson.creationTime);
                        message.deviceIp = messageGson.deviceIp;
                        message.direction = Message.Direction.fromValue(messageGson.direction);
                        message.lastModifyTime = Long.toString(messageGson.lastModifyTime);
                        message.messageId = Long.toString(messageGson.messageId);
                        message.type = Message.MessageType.fromValue(messageGson.messageType);
                        message.subType = messageGson.subType;
                        message.to = messageGson.to;
                        message.push = messageGson.push;
                        message.sendTime = Long.toString(messageGson.sendTime);
                        message.status = messageGson.status;
                        message.userStatus = Message.ReadStatus.fromValue(messageGson.userStatus);
                        message.from = Utils.addNumberE164PlusSign(messageGson.from);
                        message.fromDisplayName = Utils.addNumberE164PlusSign(messageGson.fromDisplayName);
                        message.conferenceSeqId = messageGson.iconfSeqIDd;
                        message.networkType = messageGson.getSendType();
                        lastCreationTime = Long.parseLong(message.creationTime);
                        // A message that is not MissedCall gets applyMessageData on this fresh
                        // Message, whose parsed flag is still false, and continue skips
                        // messages.add, so it never reaches the list.
                        if (message.type != Message.MessageType.MissedCall) {
                            if (!message.parsed) {
                                applyMessageData(messageGson, message);
                            }
                            continue;
                        }
                        String data = messageGson.data;
                        // With empty data the message is still added, but callType stays null.
                        if (!StringUtils.isNullOrEmpty(data)) {
                            try {
                                JSONObject jsonData = new JSONObject(data);
                                jsonData.optString("type", "");
                                String callerType = jsonData.optString("callertype", "");
                                // callertype is matched ignoring case: onnet, an unknown value or
                                // a missing one give Missed_Onnet, onnet-vdv gives
                                // Missed_Onnet_VDV and offnet gives Missed_Offnet; e.g. OFFNET
                                // yields Missed_Offnet.
                                CallType callType = CallType.Missed_Onnet;
                                if (callerType.equalsIgnoreCase("onnet")) {
                                    // stays Missed_Onnet
                                } else if (callerType.equalsIgnoreCase("onnet-vdv")) {
                                    callType = CallType.Missed_Onnet_VDV;
                                } else if (callerType.equalsIgnoreCase("offnet")) {
                                    callType = CallType.Missed_Offnet;
                                }
                                message.callType = callType;
                            } catch (Exception ex) {
                                // A malformed data string is only logged; the message is still
                                // added below with callType null.
                                Logger.get().logException(ILogger.eTag.NETWORK, "GetMessagesResponse.parseOKResponseBody()", ex);
                            }
                        }
                        messages.add(message);
                    }

                    reader.endArray();
                    reader.endObject();
                } catch (Exception ex) {
                    // Any failure here, such as a Gson error or an unexpected structure, stops
                    // reading the rest of the array; messages already added remain.
                    Logger.get().logException(ILogger.eTag.NETWORK, "", ex);
                }
                break;
            default:
                break;
        }

        timer.print();
    }

    /**
     * Expects data to be a JSON array and uses only its first object. attachmentsCount is set to 1
     * before metadata is read, so a missing metadata key throws with the count already set and
     * metadata left null; an empty array throws on getJSONObject(0). Either case is only logged.
     */
    private void applyMessageData(MessageGson gson, Message message) {
        try {
            String responseData = gson.data;
            if (responseData != null) {
                JSONObject obj = new JSONArray(responseData).getJSONObject(0);
                message.attachmentsCount = 1;
                message.metadata = obj.getString("metadata");

                String thumbBase64 = obj.optString("thumbnail", null);
                if (thumbBase64 != null) {
                    // An absent thumbnail key leaves thumbnail untouched, an empty string sets it
                    // to null, and anything else is Base64-decoded into bytes.
                    message.thumbnail = (thumbBase64.length() > 0) ? Base64Coder_solvidor.decode(thumbBase64) : null;
                }
            }
        } catch (Exception ex) {
            Logger.get().logException(ILogger.eTag.NETWORK, "", ex);
        }
    }
}
