/*
 * Sends a seller's goods-management requests to the server: paging the seller's goods list,
 * changing a product's sale state, removing, adding or editing a product, fetching one product's
 * details, and adding or soft-deleting product photos. Each public method builds a map of string
 * parameters and wraps the caller's callback in a BaseHttpQueryCallback adapter. It then hands
 * both to the inherited requestByGet or requestByPost helper. On a zero transport code the adapter
 * parses the JSON body with fastjson into a response model and forwards that model's own result
 * code, message and, for typed callbacks, data. The only shared state is the log tag, and the
 * methods need no call order.
 */
package hk.com.quaroren.client.business.http.shop;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.GoodsPhoto;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.ResponseGoodsInfo;
import hk.com.quaroren.client.business.model.ResponseGoodsList;
import hk.com.quaroren.client.business.model.ResponseGoodsManage;
import hk.com.quaroren.client.business.model.ResponseGoodsPhotoInfo;
import hk.com.quaroren.client.business.model.goods.Category;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品管理功能
 *
 */
public class ManageProductHttpQuery extends BaseLoginedHttpQuery {
	/**
	 * Log tag used when a response body fails to parse, so the failing body is logged under this
	 * class's name.
	 */
	private static final String TAG = ManageProductHttpQuery.class.getSimpleName();
	
	public ManageProductHttpQuery(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 获取商家商品列表（在售或者下架的）
	 * @param pageNo
	 * @param isOnSale
	 * @param callback
	 */
	public void requestGoodsList(int pageNo, String isOnSale, String keyword, final BaseHttpQuery.BaseObjectHttpQueryCallback<ResponseGoodsList> callback) {
		// A null callback means nothing is sent at all, because the result would have nowhere to
		// go; every request method in this class begins with this same guard.
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// The sale-status string is passed through as given, while pageNo becomes its decimal
			// text, so page 3 is sent as "3".
			paramsMap.put("saleStatus", isOnSale);
			paramsMap.put("pageNo", String.valueOf(pageNo));
			// The search key is added only when the keyword has non-blank content, so a null,
			// empty or whitespace-only keyword sends no "key" parameter.
			if(StringUtil.isNotBlank(keyword)) {
				paramsMap.put("key", keyword);
			}
			
			// Adapter that turns the untyped result (code, message, raw body) into the typed
			// callback the caller passed in.
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				
				@Override
				public void handleBaseHttpQueryResult(int resultCode,
						String resultMsg, String responseString) {
					// A nonzero code from the transport layer is forwarded unchanged with null
					// data, and the body is never parsed.
					if(resultCode != 0) {
						callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
					} else {
						ResponseGoodsManage returnObj = null;
						try {
							// The body is read as ResponseGoodsManage, whose data field supplies
							// the ResponseGoodsList handed to the caller.
							returnObj = JSON.parseObject(responseString, ResponseGoodsManage.class);
						} catch(Exception e) {
							// Parse exceptions are logged with the full body and swallowed, which
							// leaves returnObj null so that the fallback branch below reports the
							// failure.
							Log.e(TAG, "parse json ["+responseString+"] exception: ", e);
						}
						if(returnObj != null) {
							// The server's own result code and message replace the transport's
							// zero, so the caller can still receive a nonzero code for a response
							// that arrived intact.
							callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
						} else {
							// A null model, whether the parse threw or yielded nothing, is
							// reported as the JSON error code with its text looked up in
							// MAP_ERROR_CODE, and no data is passed.
							callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
						}
					}
				}
			};
			// The list is fetched by GET, with superCallback passed along to receive the outcome.
			super.requestByGet(CfgConstant.REQUEST_URL_LIST_GOODS, 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 商家把商品上架
	 * @param goodsId
	 * @param callback
	 */
	public void requestShowUpProduct(long goodsId, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// fastjson writes a long as plain digits, so goods id 42 is sent as "42", the same
			// text that requestGetGoodsDetail builds by string concatenation.
			paramsMap.put("goodsId", JSON.toJSONString(goodsId));
			
			// This adapter has the same shape as the list adapter, but only a code and a message
			// reach the SimpleHttpQueryCallback, because no data is returned.
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				
				@Override
				public void handleBaseHttpQueryResult(int resultCode,
						String resultMsg, String responseString) {
					if(resultCode != 0) {
						callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
					} else {
						ResponseBaseModel returnObj = null;
						try {
							// Only the base result fields are read from the body, and any extra
							// content the server sends is not passed on.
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
			// The request is sent as a POST to the show-up endpoint.
			super.requestByPost(CfgConstant.REQUEST_URL_SHOW_UP_GOODS, 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 商家把商品下架
	 * @param goodsId
	 * @param callback
	 */
	public void requestPullOutGoods(long goodsId, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			paramsMap.put("goodsId", JSON.toJSONString(goodsId));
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
			// The only difference from the show-up request is the target URL; parameters and
			// result handling are identical.
			super.requestByPost(CfgConstant.REQUEST_URL_PULL_OUT_GOODS, 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 商家移除商品
	 * @param goodsId
	 * @param callback
	 */
	public void requestRemoveProduct(long goodsId, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			paramsMap.put("goodsId", JSON.toJSONString(goodsId));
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
			// The only difference from the show-up and pull-out requests is the removal URL.
			super.requestByPost(CfgConstant.REQUEST_URL_REMOVE_GOODS, 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 商家新增商品
	 * @param goods
	 * @param callback
	 */
	public void requestAddGoods(Goods goods, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// A null goods skips the request entirely, and because the callback is then never
			// invoked, the caller receives no result at all.
			if(goods != null) {
				// The nested category is flattened to its id. If the category is already null,
				// categoryId keeps whatever value it held before.
				Category category = goods.getCategory();
				if(category != null) {
					long categoryId = category.getId();
					goods.setCategoryId(categoryId);
				}
				// Both category objects are cleared so that only categoryId is serialized. This
				// changes the caller's Goods object, so after the call getCategory() returns null
				// for anyone still holding it.
				goods.setCategory(null);
				goods.setParenCategory(null);
				
				// The whole prepared goods object travels as one JSON string under the single
				// parameter "goods".
				paramsMap.put("goods", JSON.toJSONString(goods));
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
				// The request is sent as a POST to the add endpoint, and success is reported only
				// as a code and a message.
				super.requestByPost(CfgConstant.REQUEST_URL_ADD_GOODS, 1, paramsMap, superCallback);
			}
		}
	}
	
	/**
	 * 商家修改商品
	 * @param goods
	 * @param callback
	 */
	public void requestModifyGoods(Goods goods, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// The preparation matches requestAddGoods, including the null-goods skip and the
			// clearing of the caller's category fields; only the endpoint differs.
			if(goods != null) {
				Category category = goods.getCategory();
				if(category != null) {
					long categoryId = category.getId();
					goods.setCategoryId(categoryId);
				}
				goods.setCategory(null);
				goods.setParenCategory(null);
				
				paramsMap.put("goods", JSON.toJSONString(goods));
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
				// The request is sent as a POST to the modify endpoint.
				super.requestByPost(CfgConstant.REQUEST_URL_MODIFY_GOODS, 1, paramsMap, superCallback);
			}
		}
	}
	
	/**
	 * 获取商品的详细信息
	 * @param goodsId
	 * @param callback
	 */
	public void requestGetGoodsDetail(long goodsId, final BaseHttpQuery.BaseObjectHttpQueryCallback<Goods> callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// Concatenation gives the decimal text of the id, so id 7 is sent as "7".
			paramsMap.put("goodsId", ""+goodsId);
			
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				
				@Override
				public void handleBaseHttpQueryResult(int resultCode,
						String resultMsg, String responseString) {
					if(resultCode != 0) {
						callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
					} else {
						ResponseGoodsInfo returnObj = null;
						try {
							// The body is read as ResponseGoodsInfo, whose data field is the Goods
							// passed to the caller.
							returnObj = JSON.parseObject(responseString, ResponseGoodsInfo.class);
						} catch(Exception e) {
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
			// The endpoint is assembled from the server prefix plus a fixed path rather than a
			// named constant, and the request is sent by GET.
			super.requestByGet(CfgConstant.API_SERVER_PREFIX + "/1/goods/detail.do", 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 请求添加编辑商品时，保存新增的图片
	 * @param goodsPhoto
	 * @param callback
	 */
	public void saveAddedGoodsPhoto(GoodsPhoto goodsPhoto, final BaseHttpQuery.BaseObjectHttpQueryCallback<GoodsPhoto> callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// The photo is serialized whole under "goodsPhoto"; a null photo is written by
			// fastjson as the text "null", not skipped.
			paramsMap.put("goodsPhoto", JSON.toJSONString(goodsPhoto));
			
			BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
				
				@Override
				public void handleBaseHttpQueryResult(int resultCode,
						String resultMsg, String responseString) {
					if(resultCode != 0) {
						callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
					} else {
						ResponseGoodsPhotoInfo returnObj = null;
						try {
							// Unlike the deletion below, a successful save also returns data: the
							// GoodsPhoto taken from ResponseGoodsPhotoInfo's data field.
							returnObj = JSON.parseObject(responseString, ResponseGoodsPhotoInfo.class);
						} catch(Exception e) {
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
			super.requestByPost(CfgConstant.REQUEST_URL_ADD_PHOTO_TO_GOODS, 1, paramsMap, superCallback);
		}
	}
	
	/**
	 * 请求添加编辑商品时，软删除图片
	 * @param goodsPhoto
	 * @param callback
	 */
	public void saveDeletedGoodsPhoto(GoodsPhoto goodsPhoto, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
		if (callback != null) {
			Map<String, String> paramsMap = new HashMap<String, String>(0);
			// Deletion sends the same "goodsPhoto" encoding, but its callback receives only a code
			// and a message.
			paramsMap.put("goodsPhoto", JSON.toJSONString(goodsPhoto));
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
			// The request is sent as a POST to the photo-deletion endpoint.
			super.requestByPost(CfgConstant.REQUEST_URL_DELETE_PHOTO_FROM_GOODS, 1, paramsMap, superCallback);
		}
	}
}
