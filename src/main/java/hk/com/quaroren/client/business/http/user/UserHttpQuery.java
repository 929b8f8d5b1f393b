/*
 * Fetches one user's summary from the server. showUserSummary builds a path from the configured
 * base URL and the user id, sends a GET through the logged-in base query, and maps the parsed
 * envelope to its data payload.
 */
package hk.com.quaroren.client.business.http.user;

import android.content.Context;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.GeneralResponseModel;
import hk.com.quaroren.client.business.model.UserSummary;

import rx.Observable;
import rx.functions.Func1;

public class UserHttpQuery extends BaseLoginedHttpQuery {

    public UserHttpQuery(Context context) {
        super(context);
    }

    public Observable<UserSummary> showUserSummary(long userId) {
        // For userId 42 the path is the configured base URL followed by /42/summary.
        String url = CfgConstant.REQUEST_URL_SHOW_USER_SUMMARY + "/" + userId + "/summary";
        return okHttpGet(url, 1, null, UserSummaryResponse.class)
                .map(new Func1<UserSummaryResponse, UserSummary>() {
                    @Override
                    public UserSummary call(UserSummaryResponse res) {
                        // A null envelope maps to a null summary instead of throwing inside the
                        // map.
                        return res != null ? res.getData() : null;
                    }
                });
    }

    /**
     * Typed envelope, so the JSON parser can bind the data field to UserSummary.
     */
    public static class UserSummaryResponse extends GeneralResponseModel<UserSummary> {}

}
