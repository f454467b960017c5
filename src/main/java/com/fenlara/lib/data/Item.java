/*
 * Holds a listing item that moves between a SQLite cursor row, a JSON object, an Android Parcel
 * and the "item" table. The cursor constructor fills the parent first and then thirteen text
 * columns, while the JSON constructor adds only url on top of the parent's fields. insert writes
 * the same thirteen fields after the parent insert, and writeToParcel and the Parcel constructor
 * must keep the parent's data first and then the same field order. getAddress and the has* checks
 * turn the raw fields into display-ready answers, treating null and empty alike.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that extends a BaseItem.
 */
public class Item extends BaseItem {
	private static final long serialVersionUID = 3598724429647281500L;

	public String description;
	public String banner;
	public String email;
	public String telephone;
	public String price;
	public String hours;
	public String url;
	public String street;
	public String city;
	public String country;
	public String zip;
	public String more;
	public String bookingLink;

	// Item table columns
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_URL = "url";
	/**
	 * Same text as COL_URL, but used as the key read from JSON rather than a table column.
	 */
	public static final String JSON_URL = "url";
	public static final String COL_BANNER = "banner";
	public static final String COL_EMAIL = "email";
	public static final String COL_TELEPHONE = "telephone";
	public static final String COL_PRICE = "price";
	public static final String COL_HOURS = "hours";
	public static final String COL_STREET = "street";
	public static final String COL_CITY = "city";
	public static final String COL_COUNTRY = "country";
	/**
	 * The column is named "zipcode" although the field is zip, so queries must use this constant,
	 * not the field name.
	 */
	public static final String COL_ZIP = "zipcode";
	public static final String COL_MORE = "more";
	public static final String COL_BOOKINGLINK = "bookingLink";

	public Item(Cursor c) {
		super(c);
		fillFromCursor(c);
	}
	
	/**
	 * A JSONException from the parent or from a missing "url" key escapes the constructor, so no
	 * half-built item is returned.
	 */
	public Item(JSONObject jObj) throws JSONException {
		super(jObj);
		fillFromJSON(jObj);
	}

	public Item() {
		super();
	}

	protected void fillFromCursor(Cursor c) {
		// A null cursor leaves every field, including the parent's, at its default of null.
		if (c != null) {
			super.fillFromCursor(c);

			description = c.getString(c.getColumnIndex(COL_DESCRIPTION));
			banner = c.getString(c.getColumnIndex(COL_BANNER));
			email = c.getString(c.getColumnIndex(COL_EMAIL));
			telephone = c.getString(c.getColumnIndex(COL_TELEPHONE));
			price = c.getString(c.getColumnIndex(COL_PRICE));
			hours = c.getString(c.getColumnIndex(COL_HOURS));
			url = c.getString(c.getColumnIndex(COL_URL));
			street = c.getString(c.getColumnIndex(COL_STREET));
			city = c.getString(c.getColumnIndex(COL_CITY));
			country = c.getString(c.getColumnIndex(COL_COUNTRY));
			zip = c.getString(c.getColumnIndex(COL_ZIP));
			more = c.getString(c.getColumnIndex(COL_MORE));
			bookingLink = c.getString(c.getColumnIndex(COL_BOOKINGLINK));
		}
	}

	
	
	
	 /**
	  * Only url is read here; the other item fields stay null, and getString throws if "url" is
	  * absent.
	  */
	 public void fillFromJSON(JSONObject jObj) throws JSONException
	 {
		 super.fillFromJSON(jObj);
		 
		 url = jObj.getString(JSON_URL); 
		 
	 }
	

	@Override
	public int compareTo(BaseItem another) {
		if (another instanceof Item) {

		}
		return 0;
	}

	/**
	 * Returns the SQLite row id, or -1 if the insert fails; the parent insert runs first and its
	 * result is not used.
	 */
	public long insert(SQLiteDatabase db) {
		long id;
		super.insert(db);
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put(COL_DESCRIPTION, description);
		values.put(COL_BANNER, banner);
		values.put(COL_EMAIL, email);
		values.put(COL_TELEPHONE, telephone);
		values.put(COL_PRICE, price);
		values.put(COL_HOURS, hours);
		values.put(COL_URL, url);
		values.put(COL_STREET, street);
		values.put(COL_CITY, city);
		values.put(COL_COUNTRY, country);
		values.put(COL_ZIP, zip);
		values.put(COL_MORE, more);
		values.put(COL_BOOKINGLINK, bookingLink);

		id = db.insert("item", null, values);
		return id;
	}

	/**
	 * Compone un unica stringa dell'indirizzo, controllando che le singole parti
	 * siano valorizzate
	 * @return
	 */
	public String getAddress() {
		// Builds zip and city first, then prepends street. Example: zip "12345", city
		// "Springfield", street "Main St 1" gives "Main St 1\n12345 - Springfield"; only city and
		// street give "Main St 1\nSpringfield"; no parts give "".
		String address = "";
		if ((zip!=null)&&(zip.length()>0)) {
			address = zip;
		}
		if ((city!=null)&&(city.length()>0)) {
			// The " - " separator is added only when a zip already went in, so a lone city has no
			// leading dash.
			if (address.length()>0) {
				address+=" - ";
			}
			address+=city;
		}
		if ((street!=null)&&(street.length()>0)) {
			if (address.length()>0) {
				// Street goes on its own line above the zip/city line.
				address = street+"\n"+address;
			} else {
				address = street;
			}
		}
		return address;
	}

	/**
	 * Stringa con la descrizione dell'oggetto
	 */
	public String toString() {
		String sep = System.getProperty("line.separator");
		String str = this.getClass().getName() + " {" + sep;
		str += " Banner: " + this.banner + sep;
		str += " Email: " + this.email + sep;
		str += " Telephone: " + this.telephone + sep;
		str += " Price: " + this.price + sep;
		str += " Hours: " + this.hours + sep;
		str += " Url: " + this.url + sep;
		str += " Street: " + this.street + sep;
		str += " City: " + this.city + sep;
		str += " Country: " + this.country + sep;
		str += " Zip: " + this.zip + sep;
		str += " More: " + this.more + sep;
		str += " BookingLink: " + this.bookingLink + sep;
		str += " Description: " + this.description + sep;
		str += "}";

		str = super.toString() + sep + str;
		return str;
	}

	/**
	 * true se l'email dell'item è valorizzata 
	 * @return
	 */
	public boolean hasEmail() {
		// Null and empty both count as missing; the same rule holds for hasTelephone,
		// hasBookingLink and hasWebSite.
		if ((email == null) || (email.length() == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * true se il telefono dell'item è valorizzato 
	 * @return
	 */
	public boolean hasTelephone() {
		if ((telephone == null) || (telephone.length() == 0)) {
			return false;
		}
		return true;
	}
	
	/**
	 * true se il link per le prenotazioni dell'item è valorizzato
	 * @return
	 */
	public boolean hasBookingLink() {
		if ((bookingLink == null) || (bookingLink.length() == 0)) {
			return false;
		}
		return true;
	}
	

	/**
	 * true se il sito web dell'item è valorizzato
	 * @return
	 */
	public boolean hasWebSite() {
		if ((url == null) || (url.length() == 0)) {
			return false;
		}
		return true;
	}
	
	//Methods and fields used by Parcelable
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields go first, and the thirteen strings follow in an order that
		// Item(Parcel) must read back exactly; changing one side alone shifts every later field.
		super.writeToParcel(dest, flags);
		dest.writeString(description);
		dest.writeString(banner);
		dest.writeString(email);
		dest.writeString(telephone);
		dest.writeString(price);
		dest.writeString(hours);
		dest.writeString(url);
		dest.writeString(street);
		dest.writeString(city);
		dest.writeString(country);
		dest.writeString(zip);
		dest.writeString(more);
		dest.writeString(bookingLink);
	}

	/**
	 * Android looks up this static CREATOR to rebuild Item objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Item>
	CREATOR = new Parcelable.Creator<Item>() {
	 
		@Override
		public Item createFromParcel(Parcel source) {
			return new Item(source);
		}
	 
		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
	
	protected Item(Parcel in) {
		// Reads in the same order writeToParcel wrote, parent data first.
		super(in);
		description = in.readString();
		banner = in.readString();
		email = in.readString();
		telephone = in.readString();
		price = in.readString();
		hours = in.readString();
		url = in.readString();
		street = in.readString();
		city = in.readString();
		country = in.readString();
		zip = in.readString();
		more = in.readString();
		bookingLink = in.readString();
	}

    
}
