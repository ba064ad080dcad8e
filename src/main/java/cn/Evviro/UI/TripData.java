/*
 * A serializable holder for one trip: a start time, an end time and a text detail. The constructor
 * fills all three through the setters.
 */
package cn.Evviro.UI;

import java.io.Serializable;
import java.util.Date;

public class TripData implements Serializable {
    /**
     * A fixed id keeps previously serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 2667575939039275522L;

    public TripData(Date tripTimeStart, Date tripTimeEnd, String tripDetail) {
        setTimeStart(tripTimeStart);
        setTimeEnd(tripTimeEnd);
        setTrip(tripDetail);
    }

    Date timeStart;

    public Date getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(Date timeStart) {
        this.timeStart = timeStart;
    }

    Date timeEnd;

    public Date getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Date timeEnd) {
        this.timeEnd = timeEnd;
    }

    String trip;

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }
}
