/*
 * Submits a user suggestion: the type, contact information, content and optional image URLs are
 * packed into a Suggestion, serialized to JSON with fastjson and posted as the single form
 * parameter named suggestion through the logged-in base query. The reply reaches the
 * SimpleHttpQueryCallback in one of three forms. A nonzero transport code is forwarded as is;
 * otherwise the body's ResponseBaseModel code and message are forwarded, or the JSON error code
 * when parsing fails.
 */
package hk.com.quaroren.client.business.http.mine;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.Suggestion;
import hk.com.quaroren.client.business.model.suggestionImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUsHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = ContactUsHttpQuery.class.getSimpleName();

    public ContactUsHttpQuery(final Context ctx) {
        super(ctx);
    }

    public void requestSubmit(int type, String contactInfo, String content, List<String> imgList, final SimpleHttpQueryCallback callback) {
        // Nothing is built or sent without a callback.
        if(callback != null) {
            String requestUrl = CfgConstant.REQUEST_URL_ADD_SUGGESTION;
            Suggestion suggestion = new Suggestion();
            suggestion.setType(type);
            suggestion.setContactInfo(contactInfo);
            suggestion.setContent(content);
            // A null or empty image list leaves the suggestion's image list unset rather than
            // empty; two URLs give two suggestionImage entries in input order.
            if(imgList != null && imgList.size() > 0) {
                List<suggestionImage> suggestionImageList = new ArrayList<>();
                for(String imgUrl : imgList) {
                    suggestionImage image = new suggestionImage(imgUrl);
                    suggestionImageList.add(image);
                }
                suggestion.setSuggestionImageList(suggestionImageList);
            }

            Map<String, String> paramsMap = new HashMap<>(0);
            // The whole object travels as one JSON string inside one parameter rather than as
            // separate form fields.
            paramsMap.put("suggestion", JSON.toJSONString(suggestion));
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    if(resultCode != 0) {
                        callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                    }
                    else {
                        ResponseBaseModel returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
                        }
                        catch (Exception e) {
                            // A parse failure is only logged; returnObj stays null and the branch
                            // below reports the JSON error code.
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        if(returnObj != null) {
                            callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
                        }
                        else {
                            // response could not be parsed
                            callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
                        }
                    }
                }
            };
            super.requestByPost(requestUrl, 1, paramsMap, superCallback);
        }
    }
}
