/*
 * Builds the rows of a chat conversation list from the IM SDK's local conversations, then fills in
 * display names and avatars from user and shop summaries fetched over HTTP. reloadConversations
 * reads each conversation's peer and newest message, swaps in a new item list, and queues
 * refreshUserNames on a single background executor. refreshUserNames waits on a latch for one
 * round of lookups, then repeats for peers still unnamed. The lookups write concurrent name and
 * avatar maps that onBindViewHolder reads, and after any round with a success a redraw is posted
 * to the main looper. Clicks and long clicks are published as item copies carrying the cached peer
 * name.
 */
package hk.com.quaroren.client.activity.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.shop.ShopLoginedHttpQuery;
import hk.com.quaroren.client.business.http.user.UserHttpQuery;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.ShopSummary;
import hk.com.quaroren.client.business.model.UserSummary;
import hk.com.quaroren.client.business.model.tim.TimUidStrategy;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonview.ResizableImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * 会话列表适配器
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ItemViewHolder> {
    private static final String TAG = ConversationAdapter.class.getSimpleName();
    /** Runs the name lookup rounds one after another, off the main thread. */
    private static final Executor NAME_LOOKUPS = Executors.newSingleThreadExecutor();

    /**
     * Subscribers of these subjects get the copy made by copyWithPeerName, never the row's own
     * item.
     */
    private PublishSubject<ConversationItem> onClickSubject = PublishSubject.create();
    private PublishSubject<ConversationItem> onLongClickSubject = PublishSubject.create();
    private LayoutInflater inflater;
    /**
     * reloadConversations replaces this list rather than editing it. It starts empty, so
     * getItemCount is 0 until the first reload.
     */
    private List<ConversationItem> items = new ArrayList<>();
    private UserHttpQuery userHttpQuery;
    private ShopLoginedHttpQuery shopLoginedHttpQuery;
    /**
     * Maps a peer id to its compacted display name. Entries are only added with putIfAbsent and
     * never removed here, so the first name stored for a peer stays for the adapter's lifetime. A
     * peer missing from this map is shown by its raw id.
     */
    private ConcurrentMap<String, String> nameMap = new ConcurrentHashMap<>();
    /**
     * Maps a peer id to its avatar URL and is filled like nameMap. For a user who owns a shop, the
     * shop thumbnail takes the place of the portrait.
     */
    private ConcurrentMap<String, String> avatarMap = new ConcurrentHashMap<>();
    /**
     * Holds every peer seen by any reload and only grows, so lookup rounds also cover peers that a
     * later reload filtered out.
     */
    private Set<String> knownPeers = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Posts redraws from the lookup thread back to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TIMManagerExt timManagerExt;
    /**
     * When both flags are set, a peer is shown only if it passes both TimUidStrategy checks.
     */
    private boolean shopOnly = false;
    private boolean userOnly = false;

    public ConversationAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        userHttpQuery = new UserHttpQuery(ctx);
        shopLoginedHttpQuery = new ShopLoginedHttpQuery(ctx);
        timManagerExt = TIMManagerExt.getInstance();
    }

    public void setShopOnly(boolean shopOnly) {
        this.shopOnly = shopOnly;
    }

    public void setUserOnly(boolean userOnly) {
        this.userOnly = userOnly;
    }

    /**
     * A null conversation list leaves the current rows and starts no lookups. An empty list clears
     * the rows and still queues a lookup round for peers already known.
     */
    public void reloadConversations() {
        List<TIMConversation> conversationList = timManagerExt.getConversationList();
        if (conversationList != null) {
            int numConversations = conversationList.size();
            Log.d(TAG, "conversation count: " + numConversations);
            List<ConversationItem> newItems = new ArrayList<>(numConversations);
            for (TIMConversation conversation : conversationList) {

                String peer = conversation.getPeer();

                // 如果只显示商店
                if (shopOnly && !TimUidStrategy.isShopTim(peer)) {
                    continue;
                }
                // 如果只显示用户
                if (userOnly && !TimUidStrategy.isUserTim(peer)) {
                    continue;
                }

                ConversationItem item = new ConversationItem();
                // The peer is recorded before the row is built, so the next lookup round includes
                // it.
                knownPeers.add(peer);

                item.peer = peer;

                TIMConversationExt conversationExt = new TIMConversationExt(conversation);
                // Only the newest message is fetched; it supplies the time, the sender side and
                // the preview text.
                List<TIMMessage> lastMsgs = conversationExt.getLastMsgs(1);
                if (lastMsgs != null && !lastMsgs.isEmpty()) {
                    TIMMessage message = lastMsgs.get(0);
                    Log.d(TAG, "Last msg: " + message.timestamp() + " self: " + message.isSelf() + " seq: " + message.getMsg().seq());
                    item.lastMessageSelf = message.isSelf();
                    // The SDK timestamp is in seconds and Date takes milliseconds, so 1500000000
                    // becomes 1500000000000 before formatting.
                    item.lastTime = ChatUtil.formatMessageTime(new Date(message.timestamp() * 1000));
                    // Only a text first element gives a preview. For any other first element,
                    // lastMessage stays null while lastTime and lastMessageSelf are still set.
                    if (message.getElementCount() > 0) {
                        TIMElem elem = message.getElement(0);
                        if (elem.getType() == TIMElemType.Text && elem instanceof TIMTextElem) {
                            item.lastMessage = ((TIMTextElem) elem).getText();
                        }
                    }
                } else {
                    // With no stored message, the time shows the placeholder 未知 and the preview is
                    // empty.
                    item.lastTime = "未知";
                    item.lastMessage = "";
                }
                newItems.add(item);
            }
            items = newItems;
            notifyDataSetChanged();

            // Allows 5 extra rounds, so a peer gets at most 6 lookups per reload. The rounds wait
            // for their lookups on NAME_LOOKUPS, so the main thread never blocks on them, and a
            // reload's rounds start after the previous reload's, which fill the names it finds.
            NAME_LOOKUPS.execute(new Runnable() {
                @Override
                public void run() {
                    refreshUserNames(5);
                }
            });
        }
    }


    /**
     * Empties the current list in place. Cached names, avatars and known peers are kept, so a
     * later reload shows names at once.
     */
    public void clearConversations() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * Runs one lookup round on the NAME_LOOKUPS thread and blocks that thread until each peer in
     * the round has counted down. Example: three unnamed peers, two resolve; successCount 2 is
     * below 3, so the method recurses with retriesLeft - 1, and only the peer still missing from
     * nameMap is requested again. A success with a blank name adds no entry, so that peer is
     * requested again too.
     */
    private void refreshUserNames(final int retriesLeft) {
        Set<String> notDone = new HashSet<>();
        // Takes a snapshot of peers without a name. A peer whose avatar is cached but whose name
        // is not is still requested.
        for (String peer : knownPeers) {
            if (! nameMap.containsKey(peer)) {
                notDone.add(peer);
            }
        }
        if (! notDone.isEmpty()) {
            int notDoneCount = notDone.size();

            Log.d(TAG, "notDone.size = " + notDoneCount);
            final AtomicInteger successCount = new AtomicInteger(0);
            // The latch holds one count per peer in the snapshot, so every branch below must count
            // down for its peer or await would not return.
            final CountDownLatch pendingLookups = new CountDownLatch(notDoneCount);

            for (final String peer : notDone) {
                if (TimUidStrategy.isUserTim(peer)) {
                    // parseUserId turns the peer string into the numeric id the HTTP query takes.
                    long userId = TimUidStrategy.parseUserId(peer);
                    userHttpQuery.showUserSummary(userId)
                            .subscribe(new Action1<UserSummary>() {
                                @Override
                                public void call(UserSummary user) {
                                    if (user != null) {
                                        try {
                                            // A user who owns a shop with a non-blank name is
                                            // shown under the shop name instead of nameForDisplay.
                                            String displayName = user.nameForDisplay();
                                            ShopSummary userShop = user.getShop();
                                            if (userShop != null && StringUtil.isNotBlank(userShop.getName())) {
                                                displayName = userShop.getName();
                                            }
                                            if (StringUtil.isNotBlank(displayName)) {
                                                // putIfAbsent keeps whichever name was stored first,
                                                // so a later round cannot replace it.
                                                nameMap.putIfAbsent(peer, StringUtil.compactSpacesSingleLine(displayName));
                                            }


                                            String avatarUrl = user.getPortraitImgUrl();
                                            if (userShop != null && StringUtil.isNotBlank(userShop.getThumbnailImageUrl())) {
                                                avatarUrl = userShop.getThumbnailImageUrl();
                                            }
                                            if (StringUtil.isNotBlank(avatarUrl)) {
                                                avatarMap.putIfAbsent(peer, avatarUrl);
                                            }

                                            // This counts as a success even if neither map gained
                                            // an entry. A null user skips this and only counts
                                            // down below.
                                            successCount.incrementAndGet();
                                        } catch (Throwable e1) {
                                            // The return below skips the countdown at the end of
                                            // this method, so the latch is released here once
                                            // before the error is reported.
                                            pendingLookups.countDown();
                                            Log.w(TAG, "Failed to process user summary", e1);
                                            CrashReport.postCatchedException(e1);
                                            return;
                                        }
                                    }
                                    pendingLookups.countDown();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    pendingLookups.countDown();
                                    Log.w(TAG, "Failed to get user name", e);
                                    CrashReport.postCatchedException(e);
                                }
                            });

                } else if (TimUidStrategy.isShopTim(peer)) {
                    long shopId = TimUidStrategy.parseShopId(peer);
                    // Shop peers are resolved through the logged-in shop query, and only the
                    // shop's own name and thumbnail are used.
                    shopLoginedHttpQuery.showShopSummary(shopId)
                            .subscribe(new Action1<Shop>() {
                                @Override
                                public void call(Shop shop) {
                                    if (shop != null) {
                                        try {
                                            String displayName = shop.getName();
                                            if (StringUtil.isNotBlank(displayName)) {
                                                nameMap.putIfAbsent(peer, StringUtil.compactSpacesSingleLine(displayName));
                                            }

                                            if (StringUtil.isNotBlank(shop.getThumbnailImageUrl())) {
                                                avatarMap.putIfAbsent(peer, shop.getThumbnailImageUrl());
                                            }

                                            successCount.incrementAndGet();
                                        } catch (Throwable e1) {
                                            pendingLookups.countDown();
                                            Log.w(TAG, "Failed to process shop summary", e1);
                                            CrashReport.postCatchedException(e1);
                                            return;
                                        }
                                    }
                                    pendingLookups.countDown();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    pendingLookups.countDown();
                                    Log.w(TAG, "Failed to get shop name", e);
                                    CrashReport.postCatchedException(e);
                                }
                            });
                } else {
                    // A peer that is neither a user nor a shop id releases the latch at once, so
                    // the wait cannot hang on it. It never counts as a success, so it keeps the
                    // retries going until retriesLeft reaches 0.
                    pendingLookups.countDown();
                }

            }

            try {
                // Waits on the NAME_LOOKUPS thread until every peer's callback, or the
                // unknown-peer branch, has counted down.
                pendingLookups.await();
                if (successCount.get() > 0) {
                    // Adapter changes are signalled on the main thread, so the redraw is posted to
                    // mainHandler. A round with no success skips the redraw.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
                // The recursion runs in the same task on the same thread, so the next round starts
                // only after this one has finished. Started with 5, it recurses at most five
                // times.
                if (successCount.get() < notDoneCount && retriesLeft > 0) {
                    Log.d(TAG, "retry refresh names, retry = " + (retriesLeft - 1));
                    refreshUserNames(retriesLeft - 1);
                }
            } catch (InterruptedException e) {
                // An interruption ends this round and all remaining retries without a redraw.
                Log.w(TAG, "get user names CountDownLatch interrupted", e);
            }
        }
    }

    @Override
    public ConversationAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.chat_conversation_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final ConversationItem item = items.get(position);
        String peer = item.peer;

        String senderName;
        // The raw peer id is shown until a lookup stores a name; the posted notifyDataSetChanged
        // then rebinds the row with the name.
        if (nameMap.containsKey(peer)) {
            senderName = nameMap.get(peer);
        } else {
            senderName = peer;
        }

        String s = avatarMap.containsKey(peer) ? avatarMap.get(peer) : null;
        // Holders are recycled, so when no URL is cached, cancelDisplayTask stops a pending load
        // for the previous row and the null drawable removes its avatar.
        if (s != null) {
            // The avatar is requested at 72 by 72 through resizeQiniuUrl; without a cached URL the
            // image view is cleared.
            String resizedUrl = ResizableImageLoader.resizeQiniuUrl(s, 72, 72, 1);
            ImageLoader.getInstance().displayImage(resizedUrl, holder.avatar, CfgConstant.DISPLAY_IMG_OPTIONS);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            holder.avatar.setImageDrawable(null);
        }
        holder.sender.setText(senderName);
        holder.lastMessage.setText(item.lastMessage);
        holder.lastTime.setText(item.lastTime);

        // Listeners are set on every bind, so a recycled holder reports the item it now shows, not
        // the one it showed before.
        holder.clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is sent so that subscribers get peerName from the cache at click time;
                // bind does not store the name on the item.
                ConversationItem event = copyWithPeerName(item);
                if (event != null) {
                    onClickSubject.onNext(event);
                }
            }
        });

        holder.clickable.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ConversationItem event = copyWithPeerName(item);
                if (event != null) {
                    onLongClickSubject.onNext(event);
                    // The long click is consumed only when an event was published.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns a field-by-field copy, with peerName set when a name is cached; otherwise peerName
     * keeps the item's value, which reloadConversations never sets. ConversationItem implements
     * Cloneable, so Object.clone does not throw for it and the null branch does not occur with
     * this class.
     */
    private ConversationItem copyWithPeerName(ConversationItem item) {
        ConversationItem copy;
        try {
            copy = (ConversationItem) item.clone();
            if (nameMap.containsKey(copy.peer)) {
                copy.peerName = nameMap.get(copy.peer);
            }
        } catch (CloneNotSupportedException e) {
            copy = null;
        }
        return copy;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * PublishSubject delivers only events emitted after subscribing; earlier clicks are not
     * replayed.
     */
    public Observable<ConversationItem> onClickEvents() {
        return onClickSubject.asObservable();
    }

    public Observable<ConversationItem> onLongClickEvents() {
        return onLongClickSubject.asObservable();
    }


    /**
     * Holds plain row data. peerName is filled only on the copies made for click events, and
     * lastMessage is null when the newest message does not start with text.
     */
    public static class ConversationItem implements Cloneable {

        public String peer;
        public String peerName;
        public String lastMessage;
        public boolean lastMessageSelf;
        public String lastTime;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        View clickable;
        ImageView avatar;
        TextView sender;
        TextView lastMessage;
        TextView lastTime;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // These ids come from chat_conversation_list_item, and clickable receives the
            // listeners set in onBindViewHolder.
            clickable = itemView.findViewById(R.id.clickable);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            sender = (TextView) itemView.findViewById(R.id.sender_name);
            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            lastTime = (TextView) itemView.findViewById(R.id.last_time);
        }
    }
}
