/*
 * Shows a dialog that lists past trips for the driver whose name is on the results screen, and
 * copies the chosen trip's figures back onto that screen. onCreate queries UserTable once for that
 * driver and fills the static display list together with the parallel vid and referenceID arrays,
 * all in row order. onCreateView binds that list to a ViewerAdapter. A tap fetches the matching
 * ResultTable row by its reference id and writes its counts, times, distance and consumption into
 * ResultsFragment_4th's text views. It then tells the target fragment through
 * ListDialogCallBackContract and dismisses the dialog.
 */
package icm.com.tw.vcusb.fragment.sedan;

import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import icm.com.tw.util.sqlite.SedanDBHelper;
import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.MainActivity;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ListDialogFragment extends DialogFragment {

    private View view;
    /**
     * Static, so it outlives one dialog and is shared by all instances. initDataFromDB clears and
     * refills it, and position i matches vid[i] and referenceID[i].
     */
    private static ArrayList<String> listViewDatasList = new ArrayList<>();
    private Context mContext;
    private ResultsFragment_4th resultsFragment_4th;
    private ResultModel resultModel;
    /**
     * Maps each display label to its result_table_ref. Being static, entries from earlier dialogs
     * stay in it.
     */
    private static HashMap<String,String> resultTableKey = new HashMap<>();
    /**
     * The result_table_ref of each row, at the same index as its label in listViewDatasList.
     */
    private String[] referenceID;
    private MainActivity mActivity;
    private String[] vid;
    private SedanDBHelper mDBHelper;
    private ViewerAdapter viewerAdapter;
    private ListView listView;

    ListDialogCallBackContract listDialogCallBackContract;
    /**
     * Implemented by the target fragment, which is told after a trip's figures have been written
     * to the results screen.
     */
    interface ListDialogCallBackContract {
        void isNeedUpdateUI(boolean b);
    }

    private AdapterView.OnItemClickListener listViewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap outside the list's range skips the lookup but still closes the dialog below.
            if(position >= 0 && position < listViewDatasList.size()) {
                String userName = listViewDatasList.get(position);
                if (userName == null) return;

                // The tapped position picks the reference id and vehicle number, because
                // selectFieldFromTable fills both arrays in the same loop as the labels.
                String strCommand = "select * from ResultTable where result_table_id = '" + referenceID[position] + "'";
                selectFieldByRefID(strCommand,vid[position]);
                listDialogCallBackContract.isNeedUpdateUI(true);
            }
            getDialog().dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        resultModel = new ResultModel();
        mActivity = (MainActivity) getActivity();
        this.mDBHelper = MainActivity.getDBHelper();// get User, Trip DB

        // The target fragment must be set before this dialog is created and must implement
        // ListDialogCallBackContract, or this cast throws.
        listDialogCallBackContract = (ListDialogCallBackContract) getTargetFragment();
        // initDataFromDB reads the driver name from this fragment, so MainActivity's static field
        // must already be set when the dialog is created.
        resultsFragment_4th = MainActivity.resultsFragment_4th;

        // Loading in onCreate fills the list before onCreateView builds the adapter over it.
        initDataFromDB();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // comes before the inflate.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.sedan_4th_asus_1280_800_listdialogfragment, container);

        listView = (ListView) view.findViewById(R.id.listView);
        viewerAdapter = new ViewerAdapter(mContext, listViewDatasList,"ListDialogFragment");
        viewerAdapter.refreshData(listViewDatasList, 0);
        listView.setAdapter(viewerAdapter);

        listView.setOnItemClickListener(listViewClick);

        return view;
    }
    /**
     * Parses both HH:mm:ss strings and returns the seconds between them. For example, 23:50:00 to
     * 00:10:00 gives -85,200,000 ms, plus one day is 1,200,000 ms, which returns 1200. An
     * unparsable time prints the stack trace and returns 0.
     */
    public long formatTotalTimeToSeconds(String time1, String time2) {
        DateFormat formatter;
        Time startTime, endTime;
        long timeGap = 0;
        formatter = new SimpleDateFormat("HH:mm:ss");

        try {
            startTime = new Time(formatter.parse(time1).getTime());
            endTime = new Time(formatter.parse(time2).getTime());

            long diff = endTime.getTime() - startTime.getTime();
            // A trip that ends after midnight ends on the next day.
            if (diff < 0) diff += TimeUnit.DAYS.toMillis(1);
            timeGap = TimeUnit.MILLISECONDS.toSeconds(diff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeGap;
    }
    /**
     * Returns four slots, with the weekday name in slot 1, the month name in slot 2 and the
     * day-of-month string in slot 3. Slot 0 is never set. Weekday 0 takes WeekOfDay7 and 1–6 take
     * WeekOfDay1–6. Months run 1–12 and days 1–31. A value outside these ranges leaves its slot as
     * an empty string.
     */
    private String[] getDateFromFormat(int dayofWeek, int month, int dayofMonth) {
        String[] date_from_format = new String[4];
        String strDayofWeek = "";
        switch (dayofWeek) {
            case 0:
                strDayofWeek = getResources().getString(R.string.WeekOfDay7);
                break;
            case 1:
                strDayofWeek = getResources().getString(R.string.WeekOfDay1);
                break;
            case 2:
                strDayofWeek = getResources().getString(R.string.WeekOfDay2);
                break;
            case 3:
                strDayofWeek = getResources().getString(R.string.WeekOfDay3);
                break;
            case 4:
                strDayofWeek = getResources().getString(R.string.WeekOfDay4);
                break;
            case 5:
                strDayofWeek = getResources().getString(R.string.WeekOfDay5);
                break;
            case 6:
                strDayofWeek = getResources().getString(R.string.WeekOfDay6);
                break;
        }

        String strMonth = "";
        switch (month) {
            case 1:
                strMonth = getResources().getString(R.string.January);
                break;
            case 2:
                strMonth = getResources().getString(R.string.February);
                break;
            case 3:
                strMonth = getResources().getString(R.string.March);
                break;
            case 4:
                strMonth = getResources().getString(R.string.April);
                break;
            case 5:
                strMonth = getResources().getString(R.string.May);
                break;
            case 6:
                strMonth = getResources().getString(R.string.June);
                break;
            case 7:
                strMonth = getResources().getString(R.string.July);
                break;
            case 8:
                strMonth = getResources().getString(R.string.August);
                break;
            case 9:
                strMonth = getResources().getString(R.string.September);
                break;
            case 10:
                strMonth = getResources().getString(R.string.October);
                break;
            case 11:
                strMonth = getResources().getString(R.string.November);
                break;
            case 12:
                strMonth = getResources().getString(R.string.December);
                break;
        }

        String dayofMonthStr = "";
        switch (dayofMonth) {
            case 1:
                dayofMonthStr = getResources().getString(R.string.Day1);
                break;
            case 2:
                dayofMonthStr = getResources().getString(R.string.Day2);
                break;
            case 3:
                dayofMonthStr = getResources().getString(R.string.Day3);
                break;
            case 4:
                dayofMonthStr = getResources().getString(R.string.Day4);
                break;
            case 5:
                dayofMonthStr = getResources().getString(R.string.Day5);
                break;
            case 6:
                dayofMonthStr = getResources().getString(R.string.Day6);
                break;
            case 7:
                dayofMonthStr = getResources().getString(R.string.Day7);
                break;
            case 8:
                dayofMonthStr = getResources().getString(R.string.Day8);
                break;
            case 9:
                dayofMonthStr = getResources().getString(R.string.Day9);
                break;
            case 10:
                dayofMonthStr = getResources().getString(R.string.Day10);
                break;
            case 11:
                dayofMonthStr = getResources().getString(R.string.Day11);
                break;
            case 12:
                dayofMonthStr = getResources().getString(R.string.Day12);
                break;
            case 13:
                dayofMonthStr = getResources().getString(R.string.Day13);
                break;
            case 14:
                dayofMonthStr = getResources().getString(R.string.Day14);
                break;
            case 15:
                dayofMonthStr = getResources().getString(R.string.Day15);
                break;
            case 16:
                dayofMonthStr = getResources().getString(R.string.Day16);
                break;
            case 17:
                dayofMonthStr = getResources().getString(R.string.Day17);
                break;
            case 18:
                dayofMonthStr = getResources().getString(R.string.Day18);
                break;
            case 19:
                dayofMonthStr = getResources().getString(R.string.Day19);
                break;
            case 20:
                dayofMonthStr = getResources().getString(R.string.Day20);
                break;
            case 21:
                dayofMonthStr = getResources().getString(R.string.Day21);
                break;
            case 22:
                dayofMonthStr = getResources().getString(R.string.Day22);
                break;
            case 23:
                dayofMonthStr = getResources().getString(R.string.Day23);
                break;
            case 24:
                dayofMonthStr = getResources().getString(R.string.Day24);
                break;
            case 25:
                dayofMonthStr = getResources().getString(R.string.Day25);
                break;
            case 26:
                dayofMonthStr = getResources().getString(R.string.Day26);
                break;
            case 27:
                dayofMonthStr = getResources().getString(R.string.Day27);
                break;
            case 28:
                dayofMonthStr = getResources().getString(R.string.Day28);
                break;
            case 29:
                dayofMonthStr = getResources().getString(R.string.Day29);
                break;
            case 30:
                dayofMonthStr = getResources().getString(R.string.Day30);
                break;
            case 31:
                dayofMonthStr = getResources().getString(R.string.Day31);
                break;
        }

        date_from_format[1] = strDayofWeek;
        date_from_format[2] = strMonth;
        date_from_format[3] = dayofMonthStr;
        return date_from_format;
    }

    /**
     * Reads only the first row of the query. Missing counts show as "0", and a missing distance or
     * consumption shows as "0.00". If there are no rows, a toast is shown and the screen is left
     * unchanged. The cursor is closed on both paths.
     */
    private void selectFieldByRefID(String strCommand, String vid) {
        Cursor cursor = mDBHelper.query(strCommand);
        cursor.moveToFirst();

        if(cursor.getCount() != 0){
            String start_time = cursor.getString(cursor.getColumnIndex("result_start_time"));
            String end_time = cursor.getString(cursor.getColumnIndex("result_end_time"));
            // Trip length comes from the start and end clock times, so a trip ending past midnight
            // still counts forward.
            long timegap = formatTotalTimeToSeconds(start_time, end_time);
            String burst_speedup_count = cursor.getString(cursor.getColumnIndex("burst_speedup_count"));
            if(burst_speedup_count == null) burst_speedup_count = "0";
            String burst_brake_count = cursor.getString(cursor.getColumnIndex("burst_brake_count"));
            if(burst_brake_count == null) burst_brake_count = "0";
            String engine_stall_count = cursor.getString(cursor.getColumnIndex("engine_stall_count"));
            if(engine_stall_count == null) engine_stall_count = "0";
            String accel_abnormal_count = cursor.getString(cursor.getColumnIndex("accel_abnormal_count"));
            if(accel_abnormal_count == null) accel_abnormal_count = "0";
            String rpm_abnormal_count = cursor.getString(cursor.getColumnIndex("rpm_abnormal_count"));
            if(rpm_abnormal_count == null) rpm_abnormal_count = "0";
            String distance = cursor.getString(cursor.getColumnIndex("result_distance"));
            if(distance == null) distance = "0.00";
            String consumption = cursor.getString(cursor.getColumnIndex("result_fuel_consumption"));
            if (consumption == null) consumption = "0.00";
            String dateFromDB = cursor.getString(cursor.getColumnIndex("created_date"));
            String[] data = dateFromDB.split(" ");// 2017-5-23 19:58:23  --> [2017-5-23,19:58:23]

            resultsFragment_4th.tvDate.setText(data[0]);
            resultsFragment_4th.tvBurst.setText(burst_speedup_count);
            resultsFragment_4th.tvAgitated.setText(burst_brake_count);
            resultsFragment_4th.tvEngineStall.setText(engine_stall_count);
            resultsFragment_4th.tvAccelAbnormal.setText(accel_abnormal_count);
            resultsFragment_4th.tvRPMAbnormal.setText(rpm_abnormal_count);

            // Splits the seconds into hours, minutes and seconds. For example, 3725 gives 1 hour,
            // (3725 % 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds.
            resultsFragment_4th.tvTotalHour.setText(timegap/3600 + "");
            resultsFragment_4th.tvTotalMinute.setText((timegap%3600)/60 + "");
            resultsFragment_4th.tvTotalSeconds.setText(timegap%60 + "");
            resultsFragment_4th.tvStartTime.setText(start_time);
            resultsFragment_4th.tvEndTime.setText(end_time);
            resultsFragment_4th.tvDistance.setText(distance);
            resultsFragment_4th.tvConsumption.setText(consumption);
            // The vehicle number comes from the tapped list entry, not from the ResultTable row.
            resultsFragment_4th.tvVID.setText(vid + "");

        }else{
            Toast.makeText(mActivity,"cursor is 0",Toast.LENGTH_SHORT).show();
        }
        cursor.close();
    }

    /**
     * Builds the trip list for the driver name shown on the results screen. sqlEscapeString quotes
     * the name and doubles any quote inside it, so the name is matched as a literal.
     */
    private void initDataFromDB() {
        String strCommandSelectFromUserTable = "select user_name,vehicle_number,created_date,result_table_ref from UserTable"
                + " where user_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(resultsFragment_4th.tvDriverName.getText()));
        /**
         * 1. search all the driverNames from DB and save in the array
         */
        String[] userNames = selectFieldFromTable(strCommandSelectFromUserTable);
        /**
         * 2. get the view of listViewDatasList
         */

        if(userNames != null){
            // The list is static and still holds the previous dialog's rows, so it is cleared
            // before each refill. A null result leaves it empty.
            listViewDatasList.clear(); // first clear contents.
            for (int i = 0; i <userNames.length; i++){
                listViewDatasList.add(userNames[i]);
            }
        }else{
            listViewDatasList.clear();
        }

    }

    /**
     * Returns one label per row, or null when the cursor is null or has no rows. As it goes, it
     * replaces vid and referenceID with new arrays of the row count and fills them at the same
     * indexes as the labels. With zero rows, those two arrays keep their earlier contents.
     */
    private String[] selectFieldFromTable(String strCommand){
        String[] userDatas = null;
        Cursor cursor;
        boolean isNewDriverName = false;
        cursor = mDBHelper.query(strCommand);
        if (cursor != null) {
            int nCount = cursor.getCount();
            if(nCount == 0){
                isNewDriverName = true;
            }else{
                userDatas = new String[nCount];
                this.vid = new String[nCount];
                referenceID = new String[nCount];
            }

            // An empty result closes the cursor and returns null before moveToFirst, so the
            // do-while below only runs when there is at least one row.
            if(isNewDriverName) {
                cursor.close();
                return userDatas;
            }

            cursor.moveToFirst();
            int nIndex = 0;
            do{
                String userName ;
                String vehicle_number;
                String created_date;
                String result_table_ref ;

                userName = cursor.getString(cursor.getColumnIndex("user_name"));
                vehicle_number = cursor.getString(cursor.getColumnIndex("vehicle_number"));
                created_date = cursor.getString(cursor.getColumnIndex("created_date"));
                result_table_ref = cursor.getString(cursor.getColumnIndex("result_table_ref"));

                // Keeps writes inside the arrays sized from getCount, even if the cursor yields
                // more rows than it first reported.
                if(nIndex < nCount) {
                    // Each label joins the fields with two spaces, a dash and two spaces, as in
                    // "driver  -  car  -  2017-5-23 19:58:23". The same string is the key in
                    // resultTableKey.
                    userDatas[nIndex] = userName + "  -  " + vehicle_number + "  -  " + created_date;
                    resultTableKey.put(userName + "  -  " + vehicle_number + "  -  " + created_date,result_table_ref);
                    this.vid[nIndex] = vehicle_number;
                    referenceID[nIndex] = result_table_ref;
                }
                nIndex ++;

            }while(cursor.moveToNext());
            cursor.close();
        }
        return userDatas;
    }

}
