package shouji.gexing.framework.gps.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.gps.bean.GPSLocation;

public class GPSDaoHelper {

    Context context = null;

    SQLiteDatabase db;
    private final static String DATABASE_NAME = "gps_database";
    private final static int DATABASE_VERSION = 1;
    private final static String TABLE_LOCATION_NAME = "gps_location";
    private static final String[] sqlSelect = new String[] {"id", "uid","deviceno",
            "latitude","longtitude","altitude","direction","address",
            "addtime","status","spacetime","sendtime", "lastsendtime"};

    public GPSDaoHelper(Context _context) {
        context = _context;
        try {
            if (db != null) {
                close();
            }
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            createTable();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }



    private void createTable() {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION_NAME
                    + " (id INTEGER PRIMARY KEY autoincrement,"
                    + "uid text,deviceno text,latitude text,"
                    + "longtitude text,altitude text,direction text,address text,"
                    + "addtime text,status INTEGER,spacetime long,sendtime text,lastsendtime text" + ");";

            db.execSQL(sql);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void close() {

        db.close();
        db = null;
    }
    public List<GPSLocation> getUnSendGpsLocationList() {
        List<GPSLocation> list = null;
        Cursor c = null;
        c = db.query(TABLE_LOCATION_NAME,
                sqlSelect,
                "status=0",
                null, null,
                null, null);
        if (c != null) {
            list = new ArrayList<GPSLocation>();
            while (c.moveToNext()) {
                GPSLocation item = parseCursor(c);
                list.add(item);
            }
            c.close();
        }
        return list;
    }
    public GPSLocation addGpsLocation(GPSLocation location){
        GPSLocation saveLocation = null;
        if (location==null||location.getLatitude()==null||location.getLongitude()==null) {
            return saveLocation;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("uid", location.getUid());
            cv.put("deviceno", location.getDeviceno());
            cv.put("latitude", location.getLatitude());
            cv.put("longtitude", location.getLongitude());
            cv.put("altitude", location.getAltitude());
            cv.put("direction", location.getDirection());
            cv.put("address", location.getAddress());
            cv.put("addtime", location.getTime());
            cv.put("status", location.getStatus());
            cv.put("spacetime", location.getSpacetime());
            cv.put("sendtime", "");
            cv.put("lastsendtime", location.getLastsendtime());

            db.insert(TABLE_LOCATION_NAME, "id", cv);
            saveLocation = getLastGpsLocation();
        } catch (Exception e) {

        }

        return saveLocation;
    }
	public boolean updateGpsSendStatusOrTime(GPSLocation location){
		boolean result_Flag = false;
		try {
			ContentValues v1 = new ContentValues();
			v1.put("status", location.getStatus());
			v1.put("sendtime",location.getSendtime());
			
			
			int re = db.update(TABLE_LOCATION_NAME, v1, "id=?", new String[]{ location.getId()});
			if(re>0){
				result_Flag = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result_Flag;
	}
	
	public GPSLocation getLastGpsLocation() {
		GPSLocation item = null;
		Cursor c = db.query(TABLE_LOCATION_NAME, sqlSelect, null, null, null,
				null, " id desc limit 1");

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			item = parseCursor(c);
		}
		if (c != null) {
			c.close();
		}
		return item;
	}
	public GPSLocation getGpsLocationById(String id) {
		GPSLocation item = null;
		String where = "id=?";
		Cursor c = db.query(TABLE_LOCATION_NAME, sqlSelect, where,
				new String[] { id }, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			item = parseCursor(c);
		}
		if (c != null) {
			c.close();
		}
		return item;

	}
	private GPSLocation parseCursor(Cursor c) {
		GPSLocation item = new GPSLocation();
		item.setId((c.getInt(0)) + "");
		item.setUid(c.getString(1));
		item.setDeviceno(c.getString(2));
		item.setLatitude(c.getString(3));
		item.setLongitude(c.getString(4));
		item.setAltitude(c.getString(5));
		item.setDirection(c.getString(6));
		item.setAddress(c.getString(7));
		item.setTime(c.getLong(8));
		item.setStatus(c.getInt(9));
		item.setSpacetime(c.getLong(10));
		item.setSendtime(c.getString(11));
		item.setLastsendtime(c.getString(12));
		
		return item;
	}
}
