/*
 * Base for the JSON custom messages carried in TIM custom elements. Subclasses pass a fixed type
 * code to the constructor. toTIMCustomElem serializes the whole object with fastjson, type field
 * included, into the element's bytes. On receipt, parse reads the type from the JSON, looks up the
 * registered subclass in typeClasses and lets fastjson rebuild it as that class.
 */
package hk.com.quaroren.client.business.model.tim;

import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.tencent.imsdk.TIMCustomElem;

import hk.com.quaroren.client.commonlib.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimCustomMessage {

    public static final int TYPE_USER_JOIN_LIVE = 1;
    public static final int TYPE_USER_LEAVE_LIVE = 2;
    public static final int TYPE_CHAT_ROOM_INFO = 3;
    public static final int TYPE_LIVE_STOPPED = 4;
    public static final int TYPE_APPLY_VIDEO_CALL_REQ = 11;
    public static final int TYPE_APPLY_VIDEO_CALL_RESP = 12;
    public static final int TYPE_CANCEL_VIDEO_CAL_REQ = 13;
    public static final int TYPE_USER_LIVE_INFO = 14;
    public static final int TYPE_STOP_VIDEO_CALL = 15;

    /**
     * Maps each type code to its subclass. A code missing here makes parse return null, so a new
     * message class must be registered in this block.
     */
    private static SparseArray<Class<? extends TimCustomMessage>> typeClasses = new SparseArray<>();
    static{
        typeClasses.put(TYPE_USER_JOIN_LIVE, UserJoinLiveMessage.class);
        typeClasses.put(TYPE_USER_LEAVE_LIVE, UserLeaveLiveMessage.class);
        typeClasses.put(TYPE_CHAT_ROOM_INFO, ChatRoomInfoMessage.class);
        typeClasses.put(TYPE_LIVE_STOPPED, LiveStoppedMessage.class);

        typeClasses.put(TYPE_APPLY_VIDEO_CALL_REQ, ApplyVideoCallReq.class);
        typeClasses.put(TYPE_APPLY_VIDEO_CALL_RESP, ApplyVideoCallResp.class);
        typeClasses.put(TYPE_CANCEL_VIDEO_CAL_REQ, CancelVideoCallReq.class);
        typeClasses.put(TYPE_USER_LIVE_INFO, UserLiveInfoMessage.class);
        typeClasses.put(TYPE_STOP_VIDEO_CALL, StopVideoCallMessage.class);
    }

    private static final String TAG = TimCustomMessage.class.getSimpleName();

    /**
     * Serialized as the 'type' JSON field, which parse needs to pick the class.
     */
    private int type;

    public TimCustomMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] toJSONBytes(){
        return JSON.toJSONBytes(this);
    }

    public TIMCustomElem toTIMCustomElem(){
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(toJSONBytes());
        return customElem;
    }

    /**
     * Returns null when the bytes are not JSON, lack an int 'type', or carry an unregistered type
     * such as {"type":99}; each case is logged as a warning.
     */
    @Nullable
    public static TimCustomMessage parse(byte[] data){
        TimCustomMessage message = null;
        try {
            String jsonStr = new String(data, StringUtil.UTF8);
            JSONObject object = new JSONObject(jsonStr);
            int type;
            try {
                // getInt throws when the key is missing or cannot be read as an int, so that case
                // returns early.
                type = object.getInt("type");
            }catch (JSONException e){
                Log.w(TAG, "No 'type' in json", e);
                return null;
            }
            Class<? extends TimCustomMessage> messageClass = typeClasses.get(type);
            if(messageClass != null){
                message = JSON.parseObject(jsonStr, messageClass);
				Log.d(TAG, "message: " + message.toString());
            }else{
                Log.w(TAG, "Unknown message type: " + type);
            }

        } catch (JSONException e) {
            Log.w(TAG, "Invalid json data", e);
        }
        return message;
    }
}
