/*
 * Exports one user session record from a SQLite database into text files under a fixed folder tree
 * on external storage. The constructor stores the helper and runs init, which picks the CSV
 * character set from the current country and creates the CSV, HTML and XLS folders when they are
 * absent. saveCsv and saveXls each look up the UserTable row that matches a user name and launch
 * time. They turn its column names and values into a header line and a data line, and append both
 * to a file named from those two values; saveXls also adds the matching ResultTable row. Errors
 * are printed and not passed to the caller.
 */
package icm.com.tw.util;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class FileMaker {


    final String filesDirName = "HinoTruck";
    final String csvDirName = "CSV";
    final String htmlDirName = "HTML";
    final String xlsDirName = "XLS";
    /**
     * The paths below are built once per instance from the external storage root, giving
     * root/HinoTruck/CSV, root/HinoTruck/HTML and root/HinoTruck/XLS.
     */
    final File externalStorageDir = Environment.getExternalStorageDirectory();
    final String filesStorageDir = externalStorageDir + File.separator + filesDirName;
    final String csvStorageDir = externalStorageDir + File.separator + filesDirName + File.separator + csvDirName;
    final String htmlStorageDir = externalStorageDir + File.separator + filesDirName + File.separator + htmlDirName;
    final String xlsStorageDir = externalStorageDir + File.separator + filesDirName + File.separator + xlsDirName;
    final File fileCsvStorage = new File(csvStorageDir);
    final File fileHtmlStorage = new File(htmlStorageDir);
    final File fileXlsStorage = new File(xlsStorageDir);
    final CodePageConverter converter = new CodePageConverter();
    private SQLiteOpenHelper helper = null;
    private final String CURRENT_LANGUAGE = CustomLocale.getCurrentLauguage();
    private String COUNTRY = CustomLocale.getCurrentCountry().toLowerCase();
    /**
     * This starting value never survives construction, because initCsvEncodeType, run from the
     * constructor, assigns one of its four charset names on every branch.
     */
    private String encodeTypeForCsv = "UNICODE";


    /**
     * The helper must be non-null before either save method runs, since both call
     * getReadableDatabase on it without a check.
     */
    public FileMaker(SQLiteOpenHelper helper) {
        this.helper = helper;
        init();
    }

    public void saveHtml(Cursor cursor) {

    }

    public void saveCsv(String userName, String launchedDateTime) {
        // Each colon in the launch time is replaced with the same fixed substitute string so the
        // file name holds no colon, while the unchanged launchedDateTime is still used in the
        // query.
        String date = launchedDateTime.replace(":", "\ufffdG");

        String fileName = userName + "_" + date + ".csv";

        String fileAbsolutePath = new StringBuilder().append(fileCsvStorage).
                append(File.separator).
                append(fileName).toString();

        FileOutputStream fos = null;
        try {
            // The file is opened in append mode, so a second export with the same user and time
            // adds its lines after the earlier ones. The file is also created even when the query
            // then finds no row.
            fos = new FileOutputStream(new File(fileAbsolutePath), true);

            SQLiteDatabase db = null;
            Cursor cursor;
            String sql = "";

            String strTitle = "";
            String strContents = "";

            db = helper.getReadableDatabase();

            if (db != null) {

                sql = "SELECT user_name, vehicle_number, created_date, result_table_ref from UserTable WHERE user_name = ? AND created_date = ?;";
                // String.valueOf turns a null user name into the text "null" rather than passing a
                // null argument.
                cursor = db.rawQuery(sql, new String[]{String.valueOf(userName), launchedDateTime});

                int rowCount = cursor.getCount();
                int nCol = cursor.getColumnCount();

                // Only the first matching row is exported; any further rows with the same user and
                // time are ignored.
                if (rowCount >= 1) {
                    cursor.moveToFirst();

                    // Every column name and value is followed by a comma, so both lines end in a
                    // trailing comma, and a SQL NULL value is concatenated as the text "null".
                    for (int i = 0; i < nCol; ++i) {
                        strTitle += cursor.getColumnName(i);
                        strTitle += ",";

                        strContents += cursor.getString(i);
                        strContents += ",";
                    }

                    nCol -= 1;
                    cursor.getString(nCol);

                    String endOfLine = "\r\n";

                    // Only UTF-8 output gets a byte order mark; BIG5, SJIS and GB2312 are written
                    // as raw bytes.
                    if (encodeTypeForCsv.equals("UTF-8")) {
                        fos.write(BOM.UTF8);
                    }

                    fos.write(strTitle.getBytes(encodeTypeForCsv));
                    fos.write(endOfLine.getBytes(encodeTypeForCsv));

                    // The data line ends without a line break, so an appended export starts
                    // directly after the previous data line.
                    fos.write(strContents.getBytes(encodeTypeForCsv));
                    fos.close();

                }
                cursor.close();

            }

        } catch (FileNotFoundException e) {
            // Failures are only printed, so the caller cannot tell whether a file was written.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing again here covers the paths that leave before the explicit close; a
                // second close on an already closed FileOutputStream has no effect.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    public void saveXls(String userName, String launchedDateTime) {
        // This uses the same file naming and query as saveCsv, but values are tab-separated and
        // written as UTF-16LE with a BOM whatever the country.
        String date = launchedDateTime.replace(":", "\ufffdG");

        String fileName = userName + "_" + date + ".xls";

        String fileAbsolutePath = new StringBuilder().append(fileXlsStorage).
                append(File.separator).
                append(fileName).toString();

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(new File(fileAbsolutePath), true);

            SQLiteDatabase db = null;
            Cursor cursor;
            String sql = "";

            String strTitle = "";
            String strContents = "";

            db = helper.getReadableDatabase();

            if (db != null) {

                sql = "SELECT user_name, vehicle_number, created_date, result_table_ref from UserTable WHERE user_name = ? AND created_date = ?;";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(userName), launchedDateTime});

                int rowCount = cursor.getCount();
                int nCol = cursor.getColumnCount();

                if (rowCount >= 1) {
                    cursor.moveToFirst();

                    for (int i = 0; i < nCol; ++i) {
                        strTitle += cursor.getColumnName(i);
                        strTitle += "\t";

                        strContents += cursor.getString(i);
                        strContents += "\t";
                    }

                    // The fourth selected column, result_table_ref, is the last one, so index nCol
                    // - 1 gives the key for the ResultTable lookup; with four columns that is
                    // index 3.
                    String result_table_id = cursor.getString(nCol - 1);
                    cursor.close();

                    // ResultTable columns are appended after the user columns, so the export holds
                    // one header line and one data line. A result id with no row adds no columns.
                    sql = "SELECT * from ResultTable WHERE result_table_id = ?;";
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(result_table_id)});

                    // nCol is reset to the ResultTable column count, so the loop below covers all
                    // of its columns.
                    nCol = cursor.getColumnCount();

                    if (cursor.moveToFirst()) {
                        for (int i = 0; i < nCol; ++i) {
                            strTitle += cursor.getColumnName(i);
                            strTitle += "\t";

                            strContents += cursor.getString(i);
                            strContents += "\t";
                        }
                    }


                    String endOfLine = "\r\n";
                    String encType = "UTF-16LE";

                    // Tab-separated text written as UTF-16 with a little-endian BOM
                    fos.write(BOM.UTF16LE);
                    fos.write(strTitle.getBytes(encType));
                    fos.write(endOfLine.getBytes(encType));

                    fos.write(strContents.getBytes(encType));
                    fos.close();

                }
                cursor.close();

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    public void saveCsv(String filePath) {

    }

    public void saveHtml(String filePath) {

    }

    @SuppressLint("NewApi")
    public String convertUtf8ToUnicode(String uni) {
        String strValue = "";
        try {
            strValue = new String(uni.getBytes("UTF-8"), StandardCharsets.UTF_16LE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strValue;
    }

    private void init() {
        initCsvEncodeType();
        initCsvDirPath();
        initHtmlDirPath();
        initXlsDirPath();
    }

    private void initCsvEncodeType() {

        // COUNTRY is lower-cased at construction and tested by substring, so "TW" matches, and
        // Hong Kong shares the Taiwan charset. Any other country falls back to UTF-8.
        if (COUNTRY.contains("tw") || COUNTRY.contains("hk")) {
            encodeTypeForCsv = "BIG5";
        } else if (COUNTRY.contains("jp")) {
            encodeTypeForCsv = "SJIS";
        } else if (COUNTRY.contains("cn")) {
            encodeTypeForCsv = "GB2312";
        } else {
            encodeTypeForCsv = "UTF-8";
        }

    }

    private void initCsvDirPath() {
        // mkdirs also creates the HinoTruck parent. Its boolean result is ignored, so a folder
        // that cannot be created only shows up later as a FileNotFoundException in a save method.
        if (!fileCsvStorage.exists()) {
            fileCsvStorage.mkdirs();
        }
    }

    private void initHtmlDirPath() {
        if (!fileHtmlStorage.exists()) {
            fileHtmlStorage.mkdirs();
        }
    }

    private void initXlsDirPath() {
        if (!fileXlsStorage.exists()) {
            fileXlsStorage.mkdirs();
        }
    }
}
