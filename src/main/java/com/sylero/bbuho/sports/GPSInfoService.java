/*
 * Reads and writes gpsinfo rows through DBOpenHelper, converting between the table and either
 * GPSInfo objects or raw cursors. Every method first asks the helper for a database again and
 * stores it in the shared db field, so a handle closed by an earlier call is replaced before use.
 * Insert and the location and timeInterval deletes close the database when done. The id delete and
 * the query methods leave it open. Cursors returned by getCursorScrollData and select must be
 * closed by the caller.
 */
package com.sylero.bbuho.sports;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GPSInfoService {
    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;



    public GPSInfoService(Context context){
        dbOpenHelper=new DBOpenHelper(context);
        db = dbOpenHelper.getWritableDatabase();
    }

    public void insert(GPSInfo gpsinfo){

        db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // String concatenation turns a null field into the text "null", so these columns never
        // receive SQL NULL from insert; for example, a GPSInfo with no distance stores "null" as
        // its distance.
        values.put("location", "" + gpsinfo.getLocation());

        values.put("timeInterval", "" + gpsinfo.getTimeInterval());

        values.put("distance", "" + gpsinfo.getDistance());

        values.put("time", "" + gpsinfo.getTime());

        values.put("topspeed", "" + gpsinfo.getTopspeed());

        values.put("avgspeed", "" + gpsinfo.getAvgspeed());

        db.insert("gpsinfo", null, values);
        db.close();
    }

    public void delete(Integer gpsinfoid){
        db = dbOpenHelper.getWritableDatabase();
        db.execSQL("delete from gpsinfo where gpsinfoid=?", new Object[]{gpsinfoid});
    }

    public void delete(GPSInfo gpsinfo){
        db = dbOpenHelper.getWritableDatabase();
        // Removes every row whose location text equals this record's, so all duplicates go at
        // once; a null location matches rows that insert stored as "null".
        db.delete("gpsinfo", "location=?", new String[]{"" + gpsinfo.getLocation()});
        db.close();
    }

    public void deleteByTimeInterval(GPSInfo gpsinfo){
        db = dbOpenHelper.getWritableDatabase();
        db.delete("gpsinfo", "timeInterval=?", new String[]{"" + gpsinfo.getTimeInterval()});
        db.close();
    }

    public GPSInfo find(Integer gpsinfoid){
        db = dbOpenHelper.getWritableDatabase();
        // Returns null when no row has this id; only the first matching row is read.
        Cursor cursor = db.rawQuery("select * from gpsinfo where gpsinfoid=?", new String[]{String.valueOf(gpsinfoid)});
        if(cursor.moveToFirst()){
            int _gpsinfoid = cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
            String _location = cursor.getString(cursor.getColumnIndex("location"));
            String _timeInterval = cursor.getString(cursor.getColumnIndex("timeInterval"));
            String _distance = cursor.getString(cursor.getColumnIndex("distance"));
            String _time = cursor.getString(cursor.getColumnIndex("time"));
            String _topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
            String _avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));

            cursor.close();
            return new GPSInfo(_gpsinfoid,_location,_timeInterval,_distance,_time,_topspeed,_avgspeed);

        }
        cursor.close();

        return null;
    }

    public List<GPSInfo> getScrollData(int offset, int maxResult){
        List<GPSInfo> gpsInfos = new ArrayList<GPSInfo>();
        db = dbOpenHelper.getWritableDatabase();
        // Uses SQLite's "limit offset,count" form, so getScrollData(10, 5) yields the 11th to 15th
        // rows in table order, or fewer, possibly none, when the table ends sooner.
        Cursor cursor = db.rawQuery("select * from gpsinfo limit ?,?", new String[]{String.valueOf(offset), String.valueOf(maxResult)});
        while(cursor.moveToNext()){
            int _gpsinfoid = cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
            String _location = cursor.getString(cursor.getColumnIndex("location"));
            String _timeInterval = cursor.getString(cursor.getColumnIndex("timeInterval"));
            String _distance = cursor.getString(cursor.getColumnIndex("distance"));
            String _time = cursor.getString(cursor.getColumnIndex("time"));
            String _topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
            String _avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));

            GPSInfo gpsinfo = new GPSInfo(_gpsinfoid,_location,_timeInterval,_distance,_time,_topspeed,_avgspeed);
            gpsInfos.add(gpsinfo);
        }
        cursor.close();
        return gpsInfos;
    }

    /**
     * 把找到的数据库里的数据作为Cursor返回。
     */
    public Cursor getCursorScrollData(int offset, int maxResult){
        db = dbOpenHelper.getWritableDatabase();
        // Renames gpsinfoid to _id because Android's CursorAdapter requires a column with that
        // name; the cursor carries only the six columns listed, so avgspeed cannot be read from
        // it.
        Cursor cursor = db.rawQuery("select gpsinfoid as _id,location,timeInterval,distance,time,topspeed from gpsinfo limit ?,?", new String[]{String.valueOf(offset), String.valueOf(maxResult)});
        return cursor;
    }

    /**
     * 查找数据库中所有数据
     */
    public Cursor select(){
        // Returns every row with all columns in table order, with no limit applied.
        db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("gpsinfo", null, null, null, null, null, null,null);
        return cursor;
    }
}
