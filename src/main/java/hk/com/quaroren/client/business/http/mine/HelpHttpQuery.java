/*
 * Supplies help data without any network call. requestGetHelpData builds two HelpMenu groups in
 * memory, each holding two HelpItem question and answer pairs with fixed texts, and hands them to
 * the list callback at once with code 0 and message success.
 */
package hk.com.quaroren.client.business.http.mine;

import android.content.Context;

import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.model.HelpItem;
import hk.com.quaroren.client.business.model.HelpMenu;

import java.util.ArrayList;
import java.util.List;

public class HelpHttpQuery extends BaseHttpQuery {
    private static final String TAG = HelpHttpQuery.class.getSimpleName();

    public HelpHttpQuery(final Context ctx) {
        super(ctx);
    }

    /**
     * 获取帮助数据
     */
    public void requestGetHelpData(final BaseListHttpQueryCallback<HelpMenu> callback) {
        // A null callback makes the call do nothing.
        if(callback != null) {
            List<HelpMenu> retList = new ArrayList<>(0);
            HelpMenu helpMenu = new HelpMenu();
            helpMenu.setName("类型1");
            List<HelpItem> itemList = new ArrayList<>(0);
            HelpItem helpItem = new HelpItem();
            helpItem.setQuestion("问题1");
            helpItem.setAnswer("答案1");
            itemList.add(helpItem);

            // helpItem and itemList are reused as variables, but each gets a fresh object, so the
            // second item and the second menu do not overwrite the ones already added.
            helpItem = new HelpItem();
            helpItem.setQuestion("问题2");
            helpItem.setAnswer("答案2");
            itemList.add(helpItem);
            helpMenu.setHelpItemList(itemList);
            retList.add(helpMenu);

            helpMenu = new HelpMenu();
            helpMenu.setName("类型2");
            itemList = new ArrayList<>(0);
            helpItem = new HelpItem();
            helpItem.setQuestion("问题3");
            helpItem.setAnswer("答案3");
            itemList.add(helpItem);

            helpItem = new HelpItem();
            helpItem.setQuestion("问题4");
            helpItem.setAnswer("答案4");
            itemList.add(helpItem);
            helpMenu.setHelpItemList(itemList);
            retList.add(helpMenu);

            // The callback runs synchronously, before this method returns.
            callback.handleBaseListHttpQueryResult(0, "success", retList);
        }
    }
}
