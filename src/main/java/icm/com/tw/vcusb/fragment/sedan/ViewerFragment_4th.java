/*
 * Shows past trip results for the driver whose name is in the results screen's driver field. On
 * creation, and each time the fragment is shown again, it queries UserTable for that driver. It
 * then refills a shared list of "name - vehicle - date" labels and a parallel array of
 * result-table references. Picking a label in the drop-down popup uses the same index to load the
 * matching ResultTable row, and writes its times, distance, consumption and event counts into the
 * text views. A screenshot button saves the whole window as a JPEG under a per-driver folder, and
 * the back button returns to the results fragment.
 */
package icm.com.tw.vcusb.fragment.sedan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import icm.com.tw.communication.MonitorStates;
import icm.com.tw.util.sqlite.SedanDBHelper;
import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ViewerFragment_4th extends Fragment {
    private static SedanDBHelper mDBHelper;
    private View view;
    /**
     * Static, so the first onCreate clears it and it stays false afterwards; onHiddenChanged
     * reloads data only once it is false.
     */
    private static boolean isFirstOpen = true;
    /**
     * Read once in onCreate and used for the screenshot folder path; it is not refreshed when the
     * fragment is shown again, unlike the label list.
     */
    private static String driverName;
    /**
     * Maps each label to its result-table reference; entries are added on every query and never
     * removed in this class, so labels from earlier loads stay in it.
     */
    private static HashMap<String, String> resultTableKey = new HashMap<String, String>();

    private Button btnBack;
    private Button btnDropDown;
    private Button btnScreenShot;
    private TextView tvShow;
    private MainActivity mActivity;
    private Context mContext;

    private ViewerSpinnerWindow mSpinnerPopWindow;
    /**
     * Index i here matches referenceID[i] from the same query. It is static and is cleared and
     * refilled in place rather than replaced, and the adapter is built from this same list object.
     */
    private static ArrayList<String> viewerDatasList = new ArrayList<String>();
    private ViewerAdapter viewerAdapter;
    /**
     * Set in onCreate and passed to hide() by the back button, because inside that anonymous
     * listener "this" is the listener, not the fragment.
     */
    private ViewerFragment_4th instance;
    private ResultsFragment_4th resultsFragment_4th;
    /**
     * Filled row by row alongside viewerDatasList, but it is only reallocated when a query returns
     * rows, so after an empty result it keeps the earlier array while the list is emptied.
     */
    private String[] referenceID;

    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvDistance;
    private TextView tvConsumption;
    private TextView tvAverageConsumption;
    private TextView tvCHG;
    private TextView tvECO;
    private TextView tvPWR;
    private TextView tvTotalHour;
    private TextView tvTotalMinute;
    private TextView tvTotalSeconds;
    private TextView tvBurstSpeedUpCount;
    private TextView tvBurstBrakeCount;
    private TextView tvEngineStallCount;
    private TextView tvAccelAbnormalCount;
    private TextView tvRPMAbnormalCount;

    private View.OnClickListener tvShowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSpinnerWindow();
        }
    };

    private View.OnClickListener btnScreenShotClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (takeScreenshot()) {
                Toast.makeText(mActivity, "Screenshot !", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The position is checked against the label list, then also used to index referenceID; this
     * lines up because both were filled from the same cursor rows in the same order.
     */
    private ViewerAdapter.IOnItemSelectListener mSpinnerPopWindowClick = new ViewerAdapter.IOnItemSelectListener() {

        @Override
        public void onItemClick(int pos) {
            if (pos >= 0 && pos < viewerDatasList.size()) {
                String value = viewerDatasList.get(pos);

                if(value != null)
                {
                    // The row is looked up by its stored reference, not by the label text, and
                    // tvShow gets the label only after the fields are filled.
                    String sql = "select * from ResultTable where result_table_id = '" + referenceID[pos] + "'";

                    selectFieldByRefID(sql);
                    tvShow.setText(value);
                }


            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        mContext = getActivity();
        // Both fields hold the same host object; the cast requires the host activity to be a
        // MainActivity.
        mActivity = (MainActivity) getActivity();
        // The helper is kept in a static field, so every instance of this fragment shares the same
        // database helper.
        mDBHelper = MainActivity.getDBHelper();
        // initDataFromDB reads this fragment's tvDriverName, so the results fragment's view must
        // already exist when this onCreate runs.
        resultsFragment_4th = MainActivity.resultsFragment_4th;
        driverName = ResultsFragment_4th.getDriverName();

        // The first load happens here, before isFirstOpen is cleared; later loads come from
        // onHiddenChanged.
        initDataFromDB();
        isFirstOpen = false;
    }

    private void updateTvShowText() {

    }

    private void initDataFromDB()
    {
        // escape quotes so the driver name cannot break out of the SQL literal
        String sql = "select user_name,vehicle_number,created_date,result_table_ref from UserTable where user_name='" + String.valueOf(resultsFragment_4th.tvDriverName.getText()).replace("'", "''") +"'";
        // A null result means no rows or no cursor; both branches leave the list empty, so a new
        // driver shows no entries.
        String[] datas = selectFieldFromTable(sql);

        if(datas != null)
        {
            viewerDatasList.clear();
            for(int i = 0 ; i < datas.length ; i++)
            {
                viewerDatasList.add(datas[i]);
            }
        }
        else
        {
            viewerDatasList.clear();
        }
    }

    /**
     * For n rows it returns n labels built as name + "  -  " + vehicle + "  -  " + date, and
     * stores each row's reference at the same index. For example, the row ("A", "7788", "d1",
     * "r9") gives the label "A  -  7788  -  d1" and referenceID[0] = "r9". It returns null when
     * the cursor is null or has no rows.
     */
    private String[] selectFieldFromTable(String sqlCommand) {
        Cursor cursor = mDBHelper.query(sqlCommand);
        String[] datas = null;

        boolean isNewDriverName = false;

        if (cursor != null) {
            int count = cursor.getCount();

            if(count != 0)
            {
                datas = new String[count];
                referenceID = new String[count];
            }
            else {
                isNewDriverName = true;
            }

            if(!isNewDriverName)
            {
                // The do-while reads the current row before the first moveToNext, which is why it
                // runs only when the count is above zero.
                cursor.moveToFirst();
                int i = 0;
                do {
                    String name = cursor.getString(cursor.getColumnIndex("user_name"));
                    String vid = cursor.getString(cursor.getColumnIndex("vehicle_number"));
                    String date = cursor.getString(cursor.getColumnIndex("created_date"));
                    String refID = cursor.getString(cursor.getColumnIndex("result_table_ref"));

                    // Keeps the writes inside arrays sized from getCount, in case the cursor
                    // yields more rows than it reported.
                    if (i < count) {
                        datas[i] = name + "  -  " + vid + "  -  " + date;
                        resultTableKey.put((name + "  -  " + vid + "  -  " + date), refID);
                        referenceID[i] = refID;
                    }

                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return datas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sedan_4th_asus_1280_800_viewer_fragment, container, false);

        // The views must be found before listeners are attached to them, so this order is
        // required.
        initComponent();

        settingComponentEvent();

        viewerAdapter = new ViewerAdapter(mContext, viewerDatasList, "ViewerFragment_4th");
        viewerAdapter.refreshData(viewerDatasList, 0);
        mSpinnerPopWindow = new ViewerSpinnerWindow(mContext);
        // The popup gets the adapter first and then the listener that maps a chosen position back
        // to a result row.
        mSpinnerPopWindow.setAdapter(viewerAdapter);
        mSpinnerPopWindow.setItemListener(mSpinnerPopWindowClick);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reloads only when the fragment becomes visible and after the first load in onCreate;
        // hiding it does nothing.
        if (!hidden && !isFirstOpen) {
            updateDriverDatas();
        }
    }

    private void updateDriverDatas() {
        initDataFromDB();
    }

    private void showSpinnerWindow() {
        // The popup is as wide as the label and the drop-down button together, plus 15 more
        // pixels, and it opens under the label.
        mSpinnerPopWindow.setWidth(tvShow.getWidth() + btnDropDown.getWidth() + 15);
        mSpinnerPopWindow.showAsDropDown(tvShow);
    }

    private void mkUserDirs() {
        String userName = driverName;
        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + File.separator + "Screenshots" + File.separator + userName;
            File imageFile = new File(mPath);
            if (!imageFile.exists())
                imageFile.mkdirs();
            else
                imageFile.setExecutable(true);

            mPath += userName;
            FileOutputStream outputStream = new FileOutputStream(mPath);
            outputStream.flush();
            outputStream.close();
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when every step completes. Any Throwable, including running out of memory
     * while copying the bitmap, is printed and gives false, so the caller shows no toast.
     */
    private boolean takeScreenshot() {
        String userName = driverName;
        Date now = new Date();
        // "HH" is the 24-hour field, so shots taken twelve hours apart get different file names.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // A capture at 14:05:09 gives a file name ending in "-14-05-09.jpg", so two shots within
        // the same second share a name and the later overwrites the earlier.
        String nowDate = simpleDateFormat.format(now);
        String fileName = "Screenshot_" + nowDate + ".jpg";

        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + File.separator + "Screenshots" + File.separator + userName;

            // create bitmap screen capture
            View v1 = mActivity.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The bitmap is copied while the cache is still enabled, because turning the cache off
            // afterwards lets the view drop it.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            // create the directory if it does not exist yet
            if (!imageFile.exists())
                imageFile.mkdirs();
            else
                imageFile.setExecutable(true);

            mPath += fileName;
            // The file is built from the directory object and the name, so the path gets a
            // separator between the folder and the file name.
            File file = new File(imageFile, fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            int quality = 100;
            // Quality 100 is the top of the 0-100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                    outputStream);//important *.jpg ==> CompressFormat.JPEG
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the first matching row is shown. Missing counts become "0", and missing distance and
     * consumption become "0.00". No match shows a short toast and leaves the previous values on
     * screen.
     */
    private void selectFieldByRefID(String sqlCommand)
    {
        Cursor cursor = mDBHelper.query(sqlCommand);

        // With no rows this call just returns false, and the count check below sends control to
        // the toast branch.
        cursor.moveToFirst();

        if(cursor.getCount() != 0) {

            String startTime = cursor.getString(cursor.getColumnIndex("result_start_time"));
            String endTime = cursor.getString(cursor.getColumnIndex("result_end_time"));
            // Start and end are parsed as HH:mm:ss; an end earlier than the start is taken as the
            // next day, and an unparsable value gives 0.
            long totalTimeSeconds = formatTotalTimeToSeconds(startTime, endTime);
            String burst_speedup_count = cursor.getString(cursor.getColumnIndex("burst_speedup_count"));
            if(burst_speedup_count == null)
            {
                burst_speedup_count = "0";
            }
            String burst_brake_count = cursor.getString(cursor.getColumnIndex("burst_brake_count"));
            if(burst_brake_count == null)
            {
                burst_brake_count = "0";
            }
            String engine_stall_count = cursor.getString(cursor.getColumnIndex("engine_stall_count"));
            if(engine_stall_count == null)
            {
                engine_stall_count = "0";
            }
            String accel_abnormal_count = cursor.getString(cursor.getColumnIndex("accel_abnormal_count"));
            if(accel_abnormal_count == null)
            {
                accel_abnormal_count = "0";
            }
            String rpm_abnormal_count = cursor.getString(cursor.getColumnIndex("rpm_abnormal_count"));
            if(rpm_abnormal_count == null)
            {
                rpm_abnormal_count = "0";
            }

            String distance = cursor.getString(cursor.getColumnIndex("result_distance"));
            if(distance == null)
            {
                distance = "0.00";
            }
            String consumption = cursor.getString(cursor.getColumnIndex("result_fuel_consumption"));
            if(consumption == null)
            {
                consumption = "0.00";
            }

            tvBurstSpeedUpCount.setText(burst_speedup_count);
            tvBurstBrakeCount.setText(burst_brake_count);
            tvEngineStallCount.setText(engine_stall_count);
            tvAccelAbnormalCount.setText(accel_abnormal_count);
            tvRPMAbnormalCount.setText(rpm_abnormal_count);

            // The total is split into whole hours, minutes and seconds; for example, 3725 seconds
            // gives 1 hour, 125 / 60 = 2 minutes and 3725 % 60 = 5 seconds.
            tvTotalHour.setText(totalTimeSeconds/3600 + "");
            tvTotalMinute.setText((totalTimeSeconds % 3600)/60 + "");
            tvTotalSeconds.setText(totalTimeSeconds % 60 + "");

            tvStartTime.setText(startTime);
            tvEndTime.setText(endTime);

            tvDistance.setText(distance);
            tvConsumption.setText(consumption);
        }
        else
        {
            Toast.makeText(mActivity,"cursor is 0", Toast.LENGTH_SHORT).show();
        }
        cursor.close();
    }

    /**
     * Both times are parsed with the same formatter and time zone, so only their clock difference
     * counts. For example, start "23:50:00" and end "00:10:30" give 630 - 85800 = -85170 seconds.
     * Adding one day makes that 1230 seconds, or 20 minutes 30 seconds.
     */
    public long formatTotalTimeToSeconds(String start, String end) {
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        long seconds = 0;
        try {
            java.sql.Time startTime = new java.sql.Time(formatter.parse(start).getTime());
            java.sql.Time endTime = new java.sql.Time(formatter.parse(end).getTime());
            long diff = endTime.getTime() - startTime.getTime();
            if (diff < 0) {
                diff += TimeUnit.DAYS.toMillis(1);
            }

            seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return seconds;
    }

    private void settingComponentEvent() {
        // The label and the drop-down button both open the same popup.
        tvShow.setOnClickListener(tvShowClick);
        btnDropDown.setOnClickListener(tvShowClick);
        btnScreenShot.setOnClickListener(btnScreenShotClick);

        // The back button is optional in the layout, so its listener is attached only when it is
        // found.
        if(btnBack != null){
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is set under the shared MonitorStates lock, so readers that take
                    // the same lock see the change.
                    synchronized (MonitorStates.LOCKER) {
                        MonitorStates.hasFreezeDataRequest = true;
                    }

                    FragmentManager fragmentManager = ViewerFragment_4th.this.getActivity().getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // The results fragment is added only when it is not already attached, because
                    // adding a fragment twice throws an IllegalStateException.
                    if (!MainActivity.resultsFragment_4th.isAdded()) {
                        fragmentTransaction.add(R.id.framelayout, MainActivity.resultsFragment_4th, "RESULTS_FRAGMENT_4TH");
                    }

                    fragmentTransaction.show(MainActivity.resultsFragment_4th);
                    fragmentTransaction.hide(instance);
                    fragmentTransaction.commit();

                    // The current page is updated after commit so that MainActivity's page
                    // tracking matches the fragment now shown.
                    MainActivity.CurrentPage = MainActivity.PageName.RESULTS_FRAGMENT_4TH;

                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed with this fragment's window token, so any input field
                    // left open on this screen does not stay visible over the results page.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * Every lookup goes through the inflated view, so this must run after inflate in onCreateView;
     * an id missing from the layout leaves its field null.
     */
    private void initComponent() {
        tvShow = (TextView) view.findViewById(R.id.tvShow);
        btnDropDown = (Button) view.findViewById(R.id.btnDropDown);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnScreenShot = (Button) view.findViewById(R.id.btnScreenShot);
        tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        tvDistance = (TextView) view.findViewById(R.id.tvDistance);
        tvConsumption = (TextView) view.findViewById(R.id.tvConsumption);
        tvAverageConsumption = (TextView) view.findViewById(R.id.tvAverageConsumption);
        tvCHG = (TextView) view.findViewById(R.id.tvCHG);
        tvECO = (TextView) view.findViewById(R.id.tvECO);
        tvPWR = (TextView) view.findViewById(R.id.tvPWR);
        tvTotalHour = (TextView) view.findViewById(R.id.tvTotalHour);
        tvTotalMinute = (TextView) view.findViewById(R.id.tvTotalMinute);
        tvTotalSeconds = (TextView) view.findViewById(R.id.tvTotalSeconds);
        tvBurstSpeedUpCount = (TextView) view.findViewById(R.id.tvBurstSpeedUpCount);
        tvBurstBrakeCount = (TextView) view.findViewById(R.id.tvBurstBarkeCount);
        tvEngineStallCount = (TextView) view.findViewById(R.id.tvEngineStallCount);
        tvAccelAbnormalCount = (TextView) view.findViewById(R.id.tvAccelAbnormalCount);
        tvRPMAbnormalCount = (TextView) view.findViewById(R.id.tvRPMAbnormalCount);
    }
}
