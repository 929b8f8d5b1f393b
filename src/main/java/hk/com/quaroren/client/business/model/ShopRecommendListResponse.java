package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * 推荐店铺列表响应体
 *
 */
public class ShopRecommendListResponse extends GeneralResponseModel<List<ShopRecommend>>{

}
