/*
 * Screen where a shop owner picks a date range and an order status, downloads the matching orders
 * for shopId, saves them as a CSV file on external storage and offers them through the system
 * share chooser. doAfterInit creates the HTTP query and tips helper, fills the status spinner and
 * sets the default range. The date pickers change the two Calendar fields in place. The download
 * click passes the status code and both times in milliseconds to OrderHttpQuery. The response is
 * written to a file on the IO scheduler, and then the main thread hides the progress and either
 * shares the file or shows an error.
 */
package hk.com.quaroren.client.activity.sellOrder;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.MainActivity_;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity_;
import hk.com.quaroren.client.business.http.order.OrderHttpQuery;
import hk.com.quaroren.client.business.model.OrderStatus;
import hk.com.quaroren.client.commonlib.DateUtil;
import hk.com.quaroren.client.commonlib.IOUtil;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.util.Tips;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_order_download_option)
public class OrderDownloadOptionActivity extends BaseActivity {
    private static final String TAG = OrderDownloadOptionActivity.class.getSimpleName();

    /**
     * Shop whose orders are requested. It comes in as an intent extra and goes unchanged to
     * downloadOrdersExcel.
     */
    @Extra
    protected long shopId;

    @ViewById
    protected RelativeLayout layoutTop;

    @ViewById(R.id.date_start)
    protected TextView dateStartView;
    @ViewById(R.id.date_end)
    protected TextView dateEndView;

    @ViewById(R.id.status_spinner)
    protected Spinner statusSpinner;

    /**
     * These two Calendar objects are changed in place by the date picker. showDatePicker compares
     * by reference against dateEnd to choose which label to refresh.
     */
    private Calendar dateStart;
    private Calendar dateEnd;
    private List<OrderStatus> orderStatusList;
    /**
     * Starts as ALL to match spinner position 0. The spinner listener replaces it on each
     * selection.
     */
    private OrderStatus selectedStatus = OrderStatus.ALL;

    private OrderHttpQuery orderHttpQuery;
    private Tips tips;


    @AfterViews
    protected void doAfterInit() {
        orderHttpQuery = new OrderHttpQuery(this);
        tips = new Tips(this);

        ((TextView) layoutTop.findViewById(R.id.tvTitle)).setText("下载订单报表");

        layoutTop.findViewById(R.id.layoutTopRightBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity_.intent(OrderDownloadOptionActivity.this)
                        .url("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2")
                        .title("联系我们").start();
            }
        });
        layoutTop.findViewById(R.id.layoutTopRightBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(OrderDownloadOptionActivity.this).start();
            }
        });


        initStatusSpinner();

        // The default start is the start of today moved back one month. Calendar.add clamps the
        // day, so from the 31st of a month that follows a 30-day month it lands on the 30th. The
        // locale affects calendar rules, not the time zone.
        dateStart = Calendar.getInstance(Locale.CHINA);
        DateUtil.toDayStart(dateStart);
        dateStart.add(Calendar.MONTH, -1);
        updateDateStart();

        // The default end is the end of today, so today's orders fall inside the range.
        dateEnd = Calendar.getInstance(Locale.CHINA);
        DateUtil.toDayEnd(dateEnd);
        updateDateEnd();
    }

    /**
     * The order of the list sets the spinner positions. statusNames is built in the same order, so
     * onItemSelected can map a position straight back to an OrderStatus.
     */
    private void initStatusSpinner() {
        orderStatusList = new ArrayList<>(10);
        orderStatusList.add(OrderStatus.ALL);
        orderStatusList.add(OrderStatus.INIT);
        orderStatusList.add(OrderStatus.PAYED);
        orderStatusList.add(OrderStatus.SENT);
        orderStatusList.add(OrderStatus.RECEIVED);
        orderStatusList.add(OrderStatus.RETURNED);
        orderStatusList.add(OrderStatus.CANCELED);

        List<String> statusNames = new ArrayList<>(orderStatusList.size());
        for (OrderStatus item : orderStatusList) {
            statusNames.add(item.getDisplayName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        // Position 0 is ALL, which matches the initial value of selectedStatus.
        statusSpinner.setSelection(0);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStatus = orderStatusList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    /**
     * Both labels show only year, month and day. The time of day kept in each Calendar is not
     * shown.
     */
    private void updateDateStart() {
        dateStartView.setText(DateUtil.formatYMD(dateStart.getTime()));
    }

    private void updateDateEnd() {
        dateEndView.setText(DateUtil.formatYMD(dateEnd.getTime()));
    }

    /* 左上角 Back 点击 */
    @Click(R.id.layoutTopLeft)
    protected void doClickBack() {
        finish();
    }

    @Click(R.id.date_start)
    protected void doClickDateStart() {
        showDatePicker(dateStart);
    }

    @Click(R.id.date_end)
    protected void doClickDateEnd() {
        showDatePicker(dateEnd);
    }

    /**
     * Opens the dialog at the calendar's current date. The month passes through zero-based both
     * ways, so no offset is needed.
     */
    private void showDatePicker(final Calendar calendar) {
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // set(year, month, day) keeps the hour, minute and second, so the start
                        // stays at day start and the end stays at day end after a new date is
                        // picked.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        if (calendar == dateEnd) {
                            updateDateEnd();
                        } else {
                            updateDateStart();
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Click(R.id.download)
    protected void doClickDownload() {

        Log.d(TAG, "dateStart: " + dateStart.getTime().toString());
        Log.d(TAG, "dateEnd: " + dateEnd.getTime().toString());

        // The progress dialog is hidden in both the success callback and the error callback below.
        showLoadingProgress("正在下载……");
        // observeOn(Schedulers.io()) moves the map step, and with it the file write, off the main
        // thread. The second observeOn returns the result to the main thread for UI work.
        orderHttpQuery.downloadOrdersExcel(shopId,
                selectedStatus.getCode(),
                dateStart.getTimeInMillis(),
                dateEnd.getTimeInMillis())
                .observeOn(Schedulers.io())
                .map(new Func1<Response, String>() {
                    @Override
                    public String call(Response response) {
                        InputStream downloadedExcelInput = null;
                        FileOutputStream savedExcelOutput = null;
                        String excelFilePath = null;
                        try {
                            // The directory is created when missing. If that fails,
                            // FileOutputStream throws FileNotFoundException, which is caught
                            // below, and the result is null.
                            File excelDir = new File(Environment.getExternalStorageDirectory(), "Quaroren");
                            // The result of mkdirs is ignored. If the folder still does not exist,
                            // the FileOutputStream below fails with an IOException and the method
                            // returns null.
                            excelDir.mkdirs();

                            // The name is built from the compact start and end dates. Downloading
                            // the same range again overwrites the same file, because
                            // FileOutputStream truncates it.
                            String excelFilename = String.format("ORDERS-%s-%s.csv",
                                    DateUtil.formatCompactYMD(dateStart),
                                    DateUtil.formatCompactYMD(dateEnd));

                            File excelFile = new File(excelDir, excelFilename);

                            ResponseBody body = response.body();
                            downloadedExcelInput = body.byteStream();
                            savedExcelOutput = new FileOutputStream(excelFile);
                            IOUtil.copy(downloadedExcelInput, savedExcelOutput);

                            // The path is set only after the copy completes, so any IOException on
                            // the way leaves it null.
                            excelFilePath = excelFile.getPath();
                        } catch (IOException e) {
                            Log.d(TAG, "Failed to save downloaded excel", e);
                            // The exception is also reported to the crash-reporting service even
                            // though it is handled here.
                            CrashReport.postCatchedException(e);
                        } finally {
                            // Both streams are closed whether or not the copy succeeded.
                            // closeQuietly is also called on streams that are still null when
                            // opening failed.
                            IOUtil.closeQuietly(savedExcelOutput);
                            IOUtil.closeQuietly(downloadedExcelInput);
                        }
                        return excelFilePath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String excelFilePath) {
                        hideLoadingProgress();

                        // A null or blank path means the save failed, and the user sees the same
                        // message as in the error callback.
                        if (StringUtil.isNotBlank(excelFilePath)) {
                            sendExcel(excelFilePath);
                        } else {
                            tips.show("无法保存订单文件");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideLoadingProgress();
                        tips.logAndShow(TAG, "Failed to save download", e, "无法保存订单文件");
                    }
                });
    }

    private void sendExcel(String excelFilePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(excelFilePath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("text/csv");
        startActivity(Intent.createChooser(intent, "发送 Excel"));
    }
}
