/*
 * Runs the contact form: the user picks one of four feedback types, types content and contact
 * details, and may attach images before submitting. Each image comes from the camera or the album
 * through GetImageTools and is uploaded with the Qiniu UploadManager. The returned key becomes a
 * URL that is inserted into mAddImgList. The grid adapter is rebuilt from that list after every
 * change, so list positions and grid positions stay aligned. On submit, the chosen type, the text
 * fields and the URLs of uploaded images go to ContactUsHttpQuery.
 */
package hk.com.quaroren.client.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.AddImgAdapter;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.bottomMenu.BottomButtonMenu;
import hk.com.quaroren.client.activity.common.GetImageTools;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.mine.ContactUsHttpQuery;
import hk.com.quaroren.client.business.model.AddImageModel;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;
import hk.com.quaroren.client.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_contact_us)
public class ContactUsActivity extends BaseActivity {
    /**
     * Values stored in mSelectType and sent as the first argument of requestSubmit.
     */
    public static final int TYPE_IDEA = 0;
    public static final int TYPE_COOPERATION = 1;
    public static final int TYPE_COMPLAIN = 2;
    public static final int TYPE_OTHER = 3;

    @ViewById
    protected RelativeLayout layoutTop;
    @ViewById
    protected ImageView ivTypeIdea, ivTypeCooperation, ivTypeComplain, ivTypeOther;
    @ViewById
    protected LinearLayout layoutTitleUploadImg;
    @ViewById
    protected MyGridView gvUploadImg;
    @ViewById
    protected EditText etContent, etContactInfo;

    /**
     * Created in initProductAddImageGridView, so it is null until doAfterInit has run.
     */
    private AddImgAdapter mAddImgAdapter = null;
    private GetImageTools mGetImageTools = null;
    /**
     * Holds the grid's rows. The adapter is always cleared and refilled from this list rather than
     * edited directly, so delete positions reported by the adapter index straight into this list.
     */
    private final LinkedList<AddImageModel> mAddImgList = new LinkedList<AddImageModel>();

    /**
     * Defaults to the idea type, so a submit without any type tap still sends a valid type.
     */
    private int mSelectType = TYPE_IDEA;

    @AfterViews
    protected void doAfterInit() {
        // Must exist before any image menu is shown or any activity result arrives, because both
        // paths call into it.
        mGetImageTools = new GetImageTools(this, "contact_us", 200);

        ((TextView)layoutTop.findViewById(R.id.tvTitle)).setText("联系我们");
        // The first right header button is hidden on this screen, while the second opens the main
        // screen.
        layoutTop.findViewById(R.id.layoutTopRightBtn1).setVisibility(View.INVISIBLE);
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(ContactUsActivity.this).start();
            }
        });

        ((TextView)layoutTitleUploadImg.findViewById(R.id.tvItemName)).setText("上传图片");
        ((TextView)layoutTitleUploadImg.findViewById(R.id.ivMoreTxt)).setText("");
        (layoutTitleUploadImg.findViewById(R.id.ivMoreIcon)).setVisibility(View.GONE);
        // Runs last so the grid is set up only after the header and upload title row are
        // configured.
        initProductAddImageGridView();
    }

    private void clearAllTypeStatus() {
        ivTypeIdea.setImageResource(R.drawable.icon_unselect_black);
        ivTypeCooperation.setImageResource(R.drawable.icon_unselect_black);
        ivTypeComplain.setImageResource(R.drawable.icon_unselect_black);
        ivTypeOther.setImageResource(R.drawable.icon_unselect_black);
    }

    private void initProductAddImageGridView() {
        // The delete callback edits the list first and then rebuilds the adapter. Removing from
        // the adapter alone would let the two drift apart, and later inserts and the submit loop
        // read the list.
        mAddImgAdapter = new AddImgAdapter(this, new AddImgAdapter.DelItemCallback() {
            @Override
            public void doDelItem(int position) {
                mAddImgList.remove(position);
                mAddImgAdapter.clear();
                mAddImgAdapter.addAll(mAddImgList);
                mAddImgAdapter.notifyDataSetChanged();
            }
        });

        // type 1 is the "add image" entry
        mAddImgList.add(new AddImageModel(AddImageModel.TYPE_ADD, ""));
        // At this point the list holds only the add entry, so the grid starts with a single
        // tappable add cell.
        mAddImgAdapter.addAll(mAddImgList);
        gvUploadImg.setAdapter(mAddImgAdapter);
        gvUploadImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddImageModel record = mAddImgAdapter.getItem(position);
                if (record != null) {
                    int type = record.getType();
                    // Only the add entry opens the image source menu; taps on uploaded images do
                    // nothing.
                    if (type == 1) {
                        doDisplayChooseImageItem();
                    }
                }
            }
        });
    }

    /**
     * Builds a two-entry bottom menu: camera, then album. Both entries feed a non-null cropped
     * file into doUploadImage.
     */
    private void doDisplayChooseImageItem() {
        List<BottomButtonMenu> bottomMenuList = new ArrayList<BottomButtonMenu>(0);
        // Camera
        BottomButtonMenu oneBottomBtnMenu = new BottomButtonMenu();
        oneBottomBtnMenu.setMenuType(1);
        oneBottomBtnMenu.setMenuTitle("拍照");
        oneBottomBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup before launching the picker, so the menu is gone when the
                // result comes back.
                hideBottomButtonPopupMenu();

                mGetImageTools.doCamera(new GetImageTools.GetImageCallback() {
                    @Override
                    public void handleGetImageResult(File cropTempFile) {
                        // A null file, for example from a cancelled pick, is ignored without
                        // uploading or showing any message.
                        if (cropTempFile != null) {
                            doUploadImage(cropTempFile);
                        }
                    }
                }, true, true);
            }
        });
        bottomMenuList.add(oneBottomBtnMenu);

        // Select From Album
        BottomButtonMenu oneBottomBtnMenu1 = new BottomButtonMenu();
        oneBottomBtnMenu1.setMenuType(1);
        oneBottomBtnMenu1.setMenuTitle("相册选择");
        oneBottomBtnMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomButtonPopupMenu();

                mGetImageTools.doSelectPic(new GetImageTools.GetImageCallback() {
                    @Override
                    public void handleGetImageResult(File cropTempFile) {
                        if (cropTempFile != null) {
                            doUploadImage(cropTempFile);
                        }
                    }
                }, true, true);
            }
        });
        bottomMenuList.add(oneBottomBtnMenu1);

        showBottomButtonPopupMenu(bottomMenuList);
    }

    /**
     * Uploads one file per call with a fresh UploadManager, using the upload token from
     * ProtocalUtil. The progress indicator stays up until the completion handler runs.
     */
    private void doUploadImage(File cropTempFile) {
        UploadManager uploadManager = new UploadManager();
        // No key is passed, so the stored object's name is read back from the response's key
        // field.
        String key = null;
        String uploadToken = ProtocalUtil.getUploadToken(this);

        showLoadingProgress();

        uploadManager.put(cropTempFile, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                hideLoadingProgress();

                // Success needs a non-null response with a non-blank key. Any other outcome,
                // including a null response, falls through to the failure tip below.
                if (res != null) {
                    String imgKey = res.optString("key");
                    if (StringUtil.isNotBlank(imgKey)) {
                        // Builds the URL as prefix plus a slash plus the key, so a key of abc with
                        // prefix P gives P/abc.
                        String imgUrl = ProtocalUtil.getUploadImgUrlPrefix(ContactUsActivity.this) + "/" + imgKey;
                        doImageUploadedDisplay(imgUrl);
                        return;
                    }
                }
                TipUtil.tipDescription(ContactUsActivity.this, "上传图片失败");
            }
        }, null);
    }

    /**
     * Inserts the new image just before the last element, keeping the add cell at the end.
     */
    private void doImageUploadedDisplay(String imgUrl) {
        // insert before the trailing "add image" entry
        int listCount = mAddImgList.size();
        // Traced: with [add], the size is 1, so the image goes in at index 0 and the list becomes
        // [img, add]. With [img1, add], it goes in at index 1, giving [img1, img2, add]. An empty
        // list clamps the index to 0 instead of -1.
        int insertIndex = listCount - 1;
        if (insertIndex < 0) {
            insertIndex = 0;
        }
        mAddImgList.add(insertIndex, new AddImageModel(AddImageModel.TYPE_IMAGE, imgUrl));

        // Full rebuild, the same pattern as in the delete callback, so the grid mirrors
        // mAddImgList exactly.
        mAddImgAdapter.clear();
        mAddImgAdapter.addAll(mAddImgList);
        mAddImgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results reach GetImageTools. Cancelled or failed camera and album
        // results are dropped here, so no callback fires for them.
        if (resultCode == Activity.RESULT_OK) {
            mGetImageTools.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Click(R.id.layoutTopLeftBtn)
    protected void doClickBack() {
        finish();
    }

    @Click(R.id.tvCallUs)
    protected void doClickCallUs() {
        // ACTION_DIAL below only opens the dialer with this number filled in. The user still has
        // to place the call.
        String callPhone = "tel:" + "4000000000";
        Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse(callPhone));
        startActivity(myIntentDial);
    }

    @Click(R.id.layoutType1)
    protected void doClickTypeIdea() {
        // Every type handler resets all four icons first and then marks its own, so exactly one
        // icon shows as selected after any tap.
        clearAllTypeStatus();
        mSelectType = TYPE_IDEA;
        ivTypeIdea.setImageResource(R.drawable.icon_selected_orange);
    }

    @Click(R.id.layoutType2)
    protected void doClickTypeCooperation() {
        clearAllTypeStatus();
        mSelectType = TYPE_COOPERATION;
        ivTypeCooperation.setImageResource(R.drawable.icon_selected_orange);
    }

    @Click(R.id.layoutType3)
    protected void doClickTypeComplain() {
        clearAllTypeStatus();
        mSelectType = TYPE_COMPLAIN;
        ivTypeComplain.setImageResource(R.drawable.icon_selected_orange);
    }

    @Click(R.id.layoutType4)
    protected void doClickTypeOther() {
        clearAllTypeStatus();
        mSelectType = TYPE_OTHER;
        ivTypeOther.setImageResource(R.drawable.icon_selected_orange);
    }

    @Click(R.id.tvSubmit)
    protected void doClickSubmit() {
        // Contact info may be empty; only the content field is required.
        String contactInfo = etContactInfo.getText().toString();

        String content = etContent.getText().toString();
        if (StringUtil.isBlank(content)) {
            TipUtil.tipDescription(this, "请输入您要提交的内容！");
        } else {
            // Collects only uploaded images with a non-blank URL. The add entry and null entries
            // are skipped, so an untouched grid sends an empty list.
            List<String> imgList = new ArrayList<>(0);
            for (AddImageModel addImageModel : mAddImgList) {
                if (addImageModel != null) {
                    if (addImageModel.getType() == AddImageModel.TYPE_IMAGE &&
                            StringUtil.isNotBlank(addImageModel.getImageUrl())) {
                        imgList.add(addImageModel.getImageUrl());
                    }
                }
            }

            showLoadingProgress();
            ContactUsHttpQuery contactUsHttpQuery = new ContactUsHttpQuery(this);
            // A result code of 0 means success and closes the screen. Any other code keeps the
            // form open and shows the server's message.
            contactUsHttpQuery.requestSubmit(mSelectType, contactInfo, content, imgList, new BaseHttpQuery.SimpleHttpQueryCallback() {
                @Override
                public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                    hideLoadingProgress();
                    if (resultCode == 0) {
                        TipUtil.tipDescription(ContactUsActivity.this, "保存信息成功！");
                        finish();
                    } else {
                        TipUtil.tipDescription(ContactUsActivity.this, resultMsg);
                    }
                }
            });
        }
    }
}
