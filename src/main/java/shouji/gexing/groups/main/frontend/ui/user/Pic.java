/*
 * Holds one album photo's id, album id and two URL strings, and can be written to and rebuilt from
 * a Parcel. Only photo_url has a setter, so it alone can change after loading.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of an album; field names are the JSON keys. Parcelable so lists of photos can ride
 * in an Intent ("photos").
 */
public class Pic implements Parcelable {
	private String photo_id;
	private String albumid;
	private String photo_url;
	private String photo_preview;

	public String getPhoto_id() {
		return photo_id;
	}

	public String getAlbumid() {
		return albumid;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getPhoto_preview() {
		return photo_preview;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, album, url, preview) must match the read order in createFromParcel,
		// or the fields would come back shifted into each other.
		dest.writeString(photo_id);
		dest.writeString(albumid);
		dest.writeString(photo_url);
		dest.writeString(photo_preview);
	}

	public static final Parcelable.Creator<Pic> CREATOR = new Parcelable.Creator<Pic>() {
		@Override
		public Pic createFromParcel(Parcel source) {
			// Fields are set directly on a no-argument instance; reading them in the order they
			// were written restores each one.
			Pic pic = new Pic();
			pic.photo_id = source.readString();
			pic.albumid = source.readString();
			pic.photo_url = source.readString();
			pic.photo_preview = source.readString();
			return pic;
		}

		@Override
		public Pic[] newArray(int size) {
			return new Pic[size];
		}
	};
}
