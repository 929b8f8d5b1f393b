/*
 * Sends a seller's store requests: reading the user's own store status, applying for a store,
 * editing it, and adding or soft-deleting store photos. The callback-based methods build a string
 * parameter map and wrap the caller's callback in an adapter. Each adapter forwards a nonzero
 * transport code as is, or parses the JSON body and forwards the server's code and message.
 * getMyStoreInfo reads the same store status a second way, returning an RxJava Observable built by
 * okHttpGet and mapped down to the data field. No state is shared besides the log tag, and no call
 * order is needed.
 */
package hk.com.quaroren.client.business.http.shop;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.ResponseStoreExistInfo;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.ShopPhoto;
import hk.com.quaroren.client.business.model.StoreExistInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * 店铺管理功能
 *
 */
public class ManageStoreHttpQuery extends BaseLoginedHttpQuery {
	private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();
	
	public ManageStoreHttpQuery(Context ctx) {
		super(ctx);
	}

	/**
	 * 用户请求获取自己的店铺信息，包括是否已有店铺、没有店铺时的申请状态等
	 * @param callback
	 */
	public void requestGetStoreInfo(final BaseHttpQuery.BaseObjectHttpQueryCallback<StoreExistInfo> callback) {
		// With a null callback no request is made, the same guard used by every callback-based
		// method here.
		if (callback != null) {
			// The map is deliberately left empty, because this endpoint is called with no
			// parameters of its own.
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				@Override
				public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
					if(resultCode != 0) {
						callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
					} else {
						ResponseStoreExistInfo returnObj = null;
						try {
							// The body is read as ResponseStoreExistInfo, whose data field is the
							// StoreExistInfo passed to the caller.
							returnObj = JSON.parseObject(responseString, ResponseStoreExistInfo.class);
						} catch(Exception e) {
							// A parse failure is logged with the raw body and turned into the JSON
							// error code by the null check below.
							Log.e(TAG, "parse json ["+responseString+"] exception: ", e);
						}
						if(returnObj != null) {
							callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
						} else {
							callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
						}
					}
				}
			};
			// The store status is fetched by GET from the seller-shop-info endpoint.
			super.requestByGet(CfgConstant.REQUEST_URL_GET_SELLER_SHOP_INFO, 1, paramsMap, superCallback);
		}
	}
	/**
     * 用户请求获取自己的店铺信息，包括是否已有店铺、没有店铺时的申请状态等
     */
    public Observable<StoreExistInfo> getMyStoreInfo(){
        // This hits the same endpoint as requestGetStoreInfo, but okHttpGet is given the response
        // class and a null parameter map, so parsing happens there. The map step then keeps only
        // the data field.
        return okHttpGet(CfgConstant.REQUEST_URL_GET_SELLER_SHOP_INFO, 1, null, ResponseStoreExistInfo.class).map(new Func1<ResponseStoreExistInfo, StoreExistInfo>() {
            @Override
            public StoreExistInfo call(ResponseStoreExistInfo response) {
                // A null response maps to null instead of throwing, so subscribers must handle a
                // null StoreExistInfo.
                return null == response ? null : response.getData();
            }
        });
    }
	/**
	 * 用户申请创建店铺
	 * @param storeInfo
	 * @param callback
	 */
	public void requestApplyStore(Shop storeInfo, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// The whole Shop is serialized under "shop"; fastjson writes a null shop as the text
			// "null".
			paramsMap.put("shop", JSON.toJSONString(storeInfo));
			
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				
				@Override
				public void handleBaseHttpQueryResult(int resultCode,
						String resultMsg, String responseString) {
					if(resultCode != 0) {
						callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
					} else {
						ResponseBaseModel returnObj = null;
						try {
							returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
						} catch(Exception e) {
							Log.e(TAG, "parse json ["+responseString+"] exception: ", e);
						}
						if(returnObj != null) {
							callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
						} else {
							callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
						}
					}
				}
			};
			// The application is sent as a POST, and success is reported only as a code and a
			// message.
			super.requestByPost(CfgConstant.REQUEST_URL_APPLE_STORE, 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 用户请求修改自己的店铺信息
	 * @param storeInfo
	 * @param callback
	 */
	public void requestModifyStore(Shop storeInfo, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// Editing sends the same "shop" encoding as the application; only the endpoint
			// differs.
			paramsMap.put("shop", JSON.toJSONString(storeInfo));
			
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				
				@Override
				public void handleBaseHttpQueryResult(int resultCode,
						String resultMsg, String responseString) {
					if(resultCode != 0) {
						callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
					} else {
						ResponseBaseModel returnObj = null;
						try {
							returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
						} catch(Exception e) {
							Log.e(TAG, "parse json ["+responseString+"] exception: ", e);
						}
						if(returnObj != null) {
							callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
						} else {
							callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
						}
					}
				}
			};
			// The edit is sent as a POST to the store-modification endpoint.
			super.requestByPost(CfgConstant.REQUEST_URL_MODIFY_STORE, 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 请求添加编辑店铺时，保存新增的图片
	 * @param shopPhoto
	 * @param callback
	 */
	public void saveAddedShopOuterPhoto(ShopPhoto shopPhoto, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// The photo travels under "shopPhoto". Unlike adding a goods photo, success here
			// returns no saved photo, only a code and a message.
			paramsMap.put("shopPhoto", JSON.toJSONString(shopPhoto));
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				
				@Override
				public void handleBaseHttpQueryResult(int resultCode,
						String resultMsg, String responseString) {
					if(resultCode != 0) {
						callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
					} else {
						ResponseBaseModel returnObj = null;
						try {
							returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
						} catch(Exception e) {
							Log.e(TAG, "parse json ["+responseString+"] exception: ", e);
						}
						if(returnObj != null) {
							callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
						} else {
							callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
						}
					}
				}
			};
			// The request is sent as a POST to the add-photo-to-store endpoint.
			super.requestByPost(CfgConstant.REQUEST_URL_ADD_PHOTO_TO_STORE, 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 请求添加编辑店铺时，软删除图片
	 * @param shopPhoto
	 * @param callback
	 */
	public void saveDeletedShopOuterPhoto(ShopPhoto shopPhoto, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// Deletion reuses the "shopPhoto" encoding, so the same object shape identifies the
			// photo to remove.
			paramsMap.put("shopPhoto", JSON.toJSONString(shopPhoto));
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				
				@Override
				public void handleBaseHttpQueryResult(int resultCode,
						String resultMsg, String responseString) {
					if(resultCode != 0) {
						callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
					} else {
						ResponseBaseModel returnObj = null;
						try {
							returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
						} catch(Exception e) {
							Log.e(TAG, "parse json ["+responseString+"] exception: ", e);
						}
						if(returnObj != null) {
							callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
						} else {
							callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
						}
					}
				}
			};
			// The request is sent as a POST to the delete-photo-from-store endpoint, with the
			// result handled exactly as for the add request.
			super.requestByPost(CfgConstant.REQUEST_URL_DELETE_PHOTO_FROM_STORE, 1, paramsMap, superCallback);
		}
	}
}
