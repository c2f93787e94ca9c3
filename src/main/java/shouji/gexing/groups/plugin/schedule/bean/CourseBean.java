/*
 * Holds one course's int id and name, and round-trips through a Parcel so it can be passed between
 * components.
 */
package shouji.gexing.groups.plugin.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程: id and name, as in the "course" and "schedule" lists of the schedule replies.
 */
public class CourseBean implements Parcelable {
	private int id;
	private String course;

	public CourseBean(int id, String course) {
		this.id = id;
		this.course = course;
	}

	public int getId() {
		return id;
	}

	public String getCourse() {
		return course;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order matters: the id goes first and then the name, the same order that
		// createFromParcel reads them in.
		dest.writeInt(id);
		dest.writeString(course);
	}

	public static final Parcelable.Creator<CourseBean> CREATOR = new Parcelable.Creator<CourseBean>() {
		@Override
		public CourseBean createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so readInt runs before readString, matching
			// the write order.
			return new CourseBean(source.readInt(), source.readString());
		}

		@Override
		public CourseBean[] newArray(int size) {
			return new CourseBean[size];
		}
	};
}
