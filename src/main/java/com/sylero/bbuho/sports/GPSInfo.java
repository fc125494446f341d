/*
 * Plain data holder for one gpsinfo row, with one field per table column and every value except
 * the id kept as a string exactly as stored. The six-argument constructor builds a record before
 * it is inserted, when it has no id yet. The seven-argument constructor rebuilds a row that was
 * read back, including its id.
 */
package com.sylero.bbuho.sports;

public class GPSInfo {
    /**
     * Boxed Integer so a record that has not been stored can carry a null id;
     * GPSInfoService.insert never writes this value, so SQLite assigns the autoincrement key.
     */
    private  Integer gpsinfoid;
    /**
     * Holds the track points as JSON array text; HistoryMemoryActivity parses it into objects
     * carrying longitude, latitude and altitude keys.
     */
    private String location;

    private String timeInterval;

    private String distance;
    private String time;
    private String topspeed;

    private String avgspeed;

    public GPSInfo(String location, String timeInterval, String distance, String time, String topspeed, String avgspeed) {
        this.location = location;
        this.timeInterval = timeInterval;
        this.distance = distance;
        this.time = time;
        this.topspeed = topspeed;
        this.avgspeed = avgspeed;
    }

    public GPSInfo() {
    }

    public GPSInfo(Integer gpsinfoid, String location, String timeInterval, String distance, String time, String topspeed, String avgspeed) {
        this.gpsinfoid = gpsinfoid;
        this.location = location;
        this.timeInterval = timeInterval;
        this.distance = distance;
        this.time = time;
        this.topspeed = topspeed;
        this.avgspeed = avgspeed;
    }

    /**
     * The id is exposed as getId/setId rather than under the column name gpsinfoid.
     */
    public Integer getId() {
        return gpsinfoid;
    }

    public void setId(Integer id) {
        this.gpsinfoid = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTopspeed() {
        return topspeed;
    }

    public String getAvgspeed() {
        return avgspeed;
    }

    public void setTopspeed(String topspeed) {
        this.topspeed = topspeed;
    }

    public void setAvgspeed(String avgspeed) {
        this.avgspeed = avgspeed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "GPSInfo [gpsinfoid=" + gpsinfoid + ", location=" + location + ", timeInterval=" + timeInterval
                + ", distance=" + distance + ", time="+time+", topspeed="+topspeed+
                ", avgspeed="+avgspeed+"]";
    }


}
