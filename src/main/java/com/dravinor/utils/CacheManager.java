/*
 * Stores wallpaper, gif, category, color and app settings data in a local SQLite database and
 * reads it back as model objects. The constructor opens one writable connection, and the helper
 * creates the nine tables or upgrades an older schema before any query runs. Every other method
 * reuses that connection. Wallpaper rows share one fifteen-column layout across the fav, catlist,
 * latest, recent and featured tables, so their inserts and reads differ mostly by table name and
 * filter. Image links pass through WallpaperApi.encodeUrl on the way in and decodeUrl on the way
 * out. saveAbout and loadAbout copy settings between the about table and static AppConfig fields.
 */
package com.dravinor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravinor.model.AboutInfo;
import com.dravinor.model.BannerItem;
import com.dravinor.model.CategoryItem;
import com.dravinor.model.UserProfile;
import com.dravinor.model.Wallpaper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * As a SQLiteOpenHelper, onCreate or onUpgrade runs during the first getWritableDatabase call,
 * which the constructor makes, so the schema is current before any method below touches a table.
 */
public class CacheManager extends SQLiteOpenHelper {

	/**
	 * Opened once in the constructor and used by every query, insert, update and delete in the
	 * class; the onCreate and onUpgrade callbacks use their own database argument instead.
	 */
	private SQLiteDatabase db;
	/**
	 * Turns image links into their stored form and back; each stored img, img_thumb or image value
	 * written through encodeUrl is read back through decodeUrl, so the two calls must stay paired.
	 */
	private WallpaperApi urlHelper;
	private final Context context;
	/**
	 * File name handed to the helper; a different name opens a different database file, which
	 * starts with no data.
	 */
	private static String dbName = "hdwall.db";
	/**
	 * Shared autoincrement primary key name; sorting on it descending puts the most recently
	 * inserted rows first.
	 */
	private static String idColumn = "id";
	/**
	 * Projection arrays filled in the constructor. wallColumns is used for every wallpaper table
	 * and by the pid lookups, so any table queried with it must have all fifteen of its columns.
	 */
	private String[] catColumns, wallColumns, gifColumns, aboutColumns, colorColumns;
	/**
	 * Holds app settings and ad options, all as TEXT, with no id column; saveAbout deletes every
	 * row before inserting, so after a successful save it holds one row.
	 */
	private static final String createAbout = "create table about(name TEXT, logo TEXT, version TEXT, author TEXT," +
			" contact TEXT, email TEXT, website TEXT, desc TEXT, developed TEXT, privacy TEXT," +
			" ad_pub TEXT, ad_banner TEXT, ad_inter TEXT, isbanner TEXT, isinter TEXT, isportrait TEXT," +
			" islandscape TEXT, issquare TEXT, click TEXT);";

	/**
	 * Category rows; cid has no UNIQUE constraint, so repeated insertCat calls for the same cid
	 * add more rows until clearCats empties the table.
	 */
	private static final String createCatSql = "create table cat(" + idColumn
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "cid TEXT,"
			+ "cname TEXT,"
			+ "img_thumb TEXT,"
			+ "img TEXT,"
			+ "tot_wall TEXT);";

	/**
	 * Color rows; like cat, cid is not unique, and clearColors is the way to empty the table
	 * before refilling it.
	 */
	private static final String createColorsSql = "create table colors(" + idColumn
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "cid TEXT,"
			+ "hex TEXT);";
	
	/**
	 * Wallpaper layout shared with fav, latest, recent and featured. pid is UNIQUE, so a second
	 * row with the same pid is refused, and views is NUMERIC, so "views DESC" in
	 * getSortedWallpapers orders it as a number.
	 */
	private static final String createCatlistSql = "create table catlist(" + idColumn
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,"
			+ "cid TEXT,"
			+ "cname TEXT,"
			+ "img_thumb TEXT,"
			+ "img TEXT,"
			+ "views NUMERIC,"
			+ "total_rate TEXT,"
			+ "avg_rate TEXT,"
			+ "total_download TEXT,"
			+ "tags TEXT,"
			+ "type TEXT,"
			+ "res TEXT,"
			+ "size TEXT,"
			+ "colors TEXT);";
	
	/**
	 * Same layout as catlist; insertFav writes here without looking for an existing pid first, so
	 * the UNIQUE constraint is what stops duplicates.
	 */
	private static final String createFavSql = "create table fav(" + idColumn
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,"
			+ "cid TEXT,"
			+ "cname TEXT,"
			+ "img_thumb TEXT,"
			+ "img TEXT,"
			+ "views NUMERIC,"
			+ "total_rate TEXT,"
			+ "avg_rate TEXT,"
			+ "total_download TEXT,"
			+ "tags TEXT,"
			+ "type TEXT,"
			+ "res TEXT,"
			+ "size TEXT,"
			+ "colors TEXT);";

	private static final String createLatestSql = "create table latest(" + idColumn
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,"
			+ "cid TEXT,"
			+ "cname TEXT,"
			+ "img_thumb TEXT,"
			+ "img TEXT,"
			+ "views NUMERIC,"
			+ "total_rate TEXT,"
			+ "avg_rate TEXT,"
			+ "total_download TEXT,"
			+ "tags TEXT,"
			+ "type TEXT,"
			+ "res TEXT,"
			+ "size TEXT,"
			+ "colors TEXT);";

	/**
	 * Same layout; insertRecent keeps the row count bounded and moves a repeated pid to the newest
	 * id.
	 */
	private static final String createRecentSql = "create table recent(" + idColumn
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,"
			+ "cid TEXT,"
			+ "cname TEXT,"
			+ "img_thumb TEXT,"
			+ "img TEXT,"
			+ "views NUMERIC,"
			+ "total_rate TEXT,"
			+ "avg_rate TEXT,"
			+ "total_download TEXT,"
			+ "tags TEXT,"
			+ "type TEXT,"
			+ "res TEXT,"
			+ "size TEXT,"
			+ "colors TEXT);";

	private static final String createFeaturedSql = "create table featured(" + idColumn
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT UNIQUE,"
			+ "cid TEXT,"
			+ "cname TEXT,"
			+ "img_thumb TEXT,"
			+ "img TEXT,"
			+ "views NUMERIC,"
			+ "total_rate TEXT,"
			+ "avg_rate TEXT,"
			+ "total_download TEXT,"
			+ "tags TEXT,"
			+ "type TEXT,"
			+ "res TEXT,"
			+ "size TEXT,"
			+ "colors TEXT);";

	/**
	 * Gif rows are keyed by gid rather than pid and have no cid, cname, type or colors, so the
	 * pid-based lookups that select wallColumns cannot be pointed at this table.
	 */
	private static final String createGifSql = "create table gif(" + idColumn
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "gid TEXT UNIQUE,"
			+ "image TEXT,"
			+ "views NUMERIC,"
			+ "total_rate TEXT,"
			+ "avg_rate TEXT,"
			+ "total_download TEXT,"
			+ "tags TEXT,"
			+ "res TEXT,"
			+ "size TEXT);";

	public CacheManager(Context context) {
		// Version 5 is the schema version; opening a file written at a lower version calls
		// onUpgrade with that old number, so any schema change needs this number raised and a
		// matching case in onUpgrade.
		super(context, dbName, null, 5);
		wallColumns = new String[] {
				idColumn,
				"pid",
				"cid",
				"cname",
				"img_thumb",
				"img",
				"views",
				"total_rate",
				"avg_rate",
				"total_download",
				"tags",
				"type",
				"res",
				"size",
				"colors"
		};
		catColumns = new String[] {
				idColumn,
				"cid",
				"cname",
				"img_thumb",
				"img",
				"tot_wall"
		};
		colorColumns = new String[] {
				idColumn,
				"cid",
				"hex"
		};
		gifColumns = new String[] {
				idColumn,
				"gid",
				"image",
				"views",
				"total_rate",
				"avg_rate",
				"total_download",
				"tags",
				"res",
				"size"
		};
		// loadAbout reads each column by name, so the order here need not match the create
		// statement.
		aboutColumns = new String[] {
				"name",
				"logo",
				"version",
				"author",
				"contact",
				"email",
				"website",
				"desc",
				"developed",
				"privacy",
				"ad_pub",
				"ad_banner",
				"ad_inter",
				"isbanner",
				"isinter",
				"click",
				"isportrait",
				"islandscape",
				"issquare"
		};
		this.context = context;
		urlHelper = new WallpaperApi(context);
		// Runs onCreate on a new file or onUpgrade on an older one before the constructor returns,
		// so every method can use db at once; a failure to open throws out of the constructor.
		db = this.getWritableDatabase();
	}

	/**
	 * Reports whether table holds a row with this pid by checking the matching cursor's count; the
	 * cursor is closed before returning.
	 */
	private Boolean isInTable(String id, String table) {
		Cursor c = db.query(table, wallColumns, "pid=?", new String[] {String.valueOf(id)}, null, null, null);
		Boolean found = false;
		if (c != null) {
			if (c.getCount() > 0) {
				found = true;
			}
		}
		if (c != null) {
			c.close();
		}
		return found;
	}

	/**
	 * Same check as isInTable with the table fixed to recent; insertRecent uses it to find a
	 * repeat before inserting.
	 */
	private Boolean isInRecent(String id) {
		Cursor c = db.query("recent", wallColumns, "pid=?", new String[] {String.valueOf(id)}, null, null, null);
		Boolean found = false;
		if (c != null) {
			if (c.getCount() > 0) {
				found = true;
			}
		}
		if (c != null) {
			c.close();
		}
		return found;
	}

	/**
	 * True when a fav row has this pid. The cursor is closed on both paths.
	 */
	public Boolean isFav(String id) {
		String[] args = {id};
		Cursor c = db.query("fav", wallColumns, "pid=?", args, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				return true;
			}
		}
		// If the cursor were null, close would throw NullPointerException, which this catch prints
		// before false is returned.
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Joins the pid of every fav row with the given type into one comma-separated string, for
	 * example rows with pids 7 and 12 give "7,12"; no matching rows give "". The first pid is read
	 * before the loop, which is why the loop starts at 1 and prefixes each later pid with a comma.
	 */
	public String getFavIdsByType(String type, String cid) {
		Cursor c = db.query("fav", wallColumns, "type=?", new String[] {String.valueOf(type)}, null, null, null);
		String ids = "";
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				ids = c.getString(c.getColumnIndex("pid"));
				c.moveToNext();
				for (int i = 1; i < c.getCount(); i++) {
					ids = ids + "," + c.getString(c.getColumnIndex("pid"));
					c.moveToNext();
				}
			}
			c.close();
		}
		return ids;
	}

	/**
	 * Builds one UserProfile per gif row in the order SQLite returns them, decoding the stored
	 * image link and setting resolution and size after construction.
	 */
	public ArrayList<UserProfile> getGifs() {
		ArrayList<UserProfile> gifs = new ArrayList<UserProfile>();
		Cursor c = db.query("gif", gifColumns, null, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String gid = c.getString(c.getColumnIndex("gid"));
					String url = urlHelper.decodeUrl(c.getString(c.getColumnIndex("image")));
					String views = c.getString(c.getColumnIndex("views"));
					String total_rate = c.getString(c.getColumnIndex("total_rate"));
					String avg_rate = c.getString(c.getColumnIndex("avg_rate"));
					String total_download = c.getString(c.getColumnIndex("total_download"));
					String tags = c.getString(c.getColumnIndex("tags"));
					String res = c.getString(c.getColumnIndex("res"));
					String size = c.getString(c.getColumnIndex("size"));
					UserProfile gif = new UserProfile(gid,
							url,
							views,
							total_rate,
							avg_rate,
							total_download,
							tags);
					gif.setResolution(res);
					gif.setSize(size);
					gifs.add(gif);
					c.moveToNext();
				}
			}
			c.close();
		}
		return gifs;
	}

	/**
	 * Reads recent rows of one type, newest id first, capped by limit and narrowed by the color
	 * filter.
	 */
	public ArrayList<Wallpaper> getRecentWallpapers(String type, String colorFilter, String limit) {
		ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
		String sort = idColumn + " DESC";

		// limit becomes the SQL LIMIT clause, for example "10" returns at most ten rows; the cap
		// applies before the color filter, so fewer may come back.
		Cursor c = db.query("recent", wallColumns, "type=?", new String[] {String.valueOf(type)}, null, null, sort,
				limit);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String pid = c.getString(c.getColumnIndex("pid"));
					String cid = c.getString(c.getColumnIndex("cid"));
					String cname = c.getString(c.getColumnIndex("cname"));
					String img = urlHelper.decodeUrl(c.getString(c.getColumnIndex("img")));
					String img_t = urlHelper.decodeUrl(c.getString(c.getColumnIndex("img_thumb")));
					// views is read with getInt, so a stored NUMERIC 42 reaches the Wallpaper as
					// "42".
					String views = String.valueOf(c.getInt(c.getColumnIndex("views")));
					String total_rate = c.getString(c.getColumnIndex("total_rate"));
					String avg_rate = c.getString(c.getColumnIndex("avg_rate"));
					String total_download = c.getString(c.getColumnIndex("total_download"));
					String tags = c.getString(c.getColumnIndex("tags"));
					String w_type = c.getString(c.getColumnIndex("type"));
					String res = c.getString(c.getColumnIndex("res"));
					String size = c.getString(c.getColumnIndex("size"));
					// The stored string, such as "red,blue", splits to ["red", "blue"] and is what
					// reaches the Wallpaper below. A null colors value throws NullPointerException
					// here, so every stored row needs a colors string.
					String colors = c.getString(c.getColumnIndex("colors"));
					List<String> wallColors = new ArrayList<String>(Arrays.asList(colors.split(",")));
					wallColors.remove("");
					// An empty colorFilter splits to [""], which remove("") empties, so no filter
					// applies and every row is returned.
					List<String> filterColors = new ArrayList<String>(Arrays.asList(colorFilter.split(",")));
					filterColors.remove("");
					// A row is kept when any filter color appears in its own list. Example: colors
					// "red,blue" with filter "blue,green" matches on blue, the row is added, and
					// break stops a second add for another match. A row whose colors string is
					// empty is dropped whenever any filter color is set.
					if (filterColors.size() > 0) {
						if (wallColors.size() > 0) {
							for (String color : filterColors) {
								if (wallColors.contains(color)) {
									Wallpaper wall = new Wallpaper(pid, cid, cname, img, img_t, colors, views,
											total_rate,
											avg_rate, total_download, tags, w_type);
									wall.setResolution(res);
									wall.setSize(size);
									wallpapers.add(wall);
									break;
								}
							}
						}
					} else {
						Wallpaper wall = new Wallpaper(pid, cid, cname, img, img_t, colors, views, total_rate,
								avg_rate, total_download, tags, w_type);
						wall.setResolution(res);
						wall.setSize(size);
						wallpapers.add(wall);
					}
					c.moveToNext();
				}
			}
			c.close();
		}
		return wallpapers;
	}

	/**
	 * Returns every row of one type from the named wallpaper table, ordered by sort and narrowed
	 * by colorFilter with the same rule as getRecentWallpapers.
	 */
	public ArrayList<Wallpaper> getSortedWallpapers(String table, String sort, String type, String colorFilter) {
		ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
		String sortBy = "";
		// "" means no ORDER BY, "views", "id" and "rate" sort descending on their columns; a value
		// not listed leaves sortBy as the empty string. A null sort throws NullPointerException at
		// the switch.
		switch (sort) {
			case "":
				sortBy = null;
				break;
			case "views":
				sortBy = "views DESC";
				break;
			case "id":
				sortBy = idColumn + " DESC";
				break;
			case "rate":
				sortBy = "avg_rate DESC";
				break;
		}

		// table goes into the SQL as given, so it must name a table that has every column in
		// wallColumns.
		Cursor c = db.query(table, wallColumns, "type=?", new String[] {String.valueOf(type)}, null, null, sortBy);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String pid = c.getString(c.getColumnIndex("pid"));
					String cid = c.getString(c.getColumnIndex("cid"));
					String cname = c.getString(c.getColumnIndex("cname"));
					String img = urlHelper.decodeUrl(c.getString(c.getColumnIndex("img")));
					String img_t = urlHelper.decodeUrl(c.getString(c.getColumnIndex("img_thumb")));
					String views = String.valueOf(c.getInt(c.getColumnIndex("views")));
					String total_rate = c.getString(c.getColumnIndex("total_rate"));
					String avg_rate = c.getString(c.getColumnIndex("avg_rate"));
					String total_download = c.getString(c.getColumnIndex("total_download"));
					String tags = c.getString(c.getColumnIndex("tags"));
					String w_type = c.getString(c.getColumnIndex("type"));
					String res = c.getString(c.getColumnIndex("res"));
					String size = c.getString(c.getColumnIndex("size"));
					String colors = c.getString(c.getColumnIndex("colors"));
					List<String> wallColors = new ArrayList<String>(Arrays.asList(colors.split(",")));
					wallColors.remove("");
					List<String> filterColors = new ArrayList<String>(Arrays.asList(colorFilter.split(",")));
					filterColors.remove("");
					if (filterColors.size() > 0) {
						if (wallColors.size() > 0) {
							for (String color : filterColors) {
								if (wallColors.contains(color)) {
									Wallpaper wall = new Wallpaper(pid, cid, cname, img, img_t, colors, views,
											total_rate,
											avg_rate, total_download, tags, w_type);
									wall.setResolution(res);
									wall.setSize(size);
									wallpapers.add(wall);
									break;
								}
							}
						}
					} else {
						Wallpaper wall = new Wallpaper(pid, cid, cname, img, img_t, colors, views, total_rate,
								avg_rate, total_download, tags, w_type);
						wall.setResolution(res);
						wall.setSize(size);
						wallpapers.add(wall);
					}
					c.moveToNext();
				}
			}
			c.close();
		}
		return wallpapers;
	}

	/**
	 * Spaces in the link become %20 before encoding, so "a b.jpg" is stored as the encoded form of
	 * "a%20b.jpg"; getCategories decodes the same column.
	 */
	public void insertCat(BannerItem item) {
		String img = urlHelper.encodeUrl(item.getImage().replace(" ", "%20"));
		ContentValues newValues = new ContentValues();
		newValues.put("cid", item.getId());
		newValues.put("cname", item.getName());
		newValues.put("img", img);
		newValues.put("tot_wall", item.getCount());
		db.insert("cat", null, newValues);
	}

	/**
	 * Stores one cid and hex pair; getColors reads them back in table order.
	 */
	public void insertColor(CategoryItem item) {
		ContentValues newValues = new ContentValues();
		newValues.put("cid", item.getId());
		newValues.put("hex", item.getColor());
		db.insert("colors", null, newValues);
	}

	/**
	 * gid is UNIQUE, so inserting a saved gif again is refused; isGifSaved can tell the caller
	 * beforehand.
	 */
	public void insertGif(UserProfile gif) {
		String img = urlHelper.encodeUrl(gif.getImage().replace(" ", "%20"));
		ContentValues newValues = new ContentValues();
		newValues.put("gid", gif.getId());
		newValues.put("image", img);
		newValues.put("views", gif.getTotalViews());
		newValues.put("total_rate", gif.getTotalRate());
		newValues.put("avg_rate", gif.getAverageRate());
		newValues.put("total_download", gif.getTotalDownload());
		newValues.put("tags", gif.getTags());
		newValues.put("res", gif.getResolution());
		newValues.put("size", gif.getSize());
		db.insert("gif", null, newValues);
	}

	/**
	 * No pid check is made, so saving a favourite twice hits the UNIQUE constraint;
	 * SQLiteDatabase.insert reports that by returning -1 rather than throwing, and the stored row
	 * stays as it was.
	 */
	public void insertFav(Wallpaper wall) {
		String img = urlHelper.encodeUrl(wall.getImage().replace(" ", "%20"));
		String img_t = urlHelper.encodeUrl(wall.getImgThumb().replace(" ", "%20"));

		ContentValues newValues = new ContentValues();
		newValues.put("pid", wall.getId());
		newValues.put("cid", wall.getCid());
		newValues.put("cname", wall.getCname());

		newValues.put("img", img);
		newValues.put("img_thumb", img_t);
		// parseInt throws NumberFormatException when total views is null or not a whole number,
		// before anything is written.
		newValues.put("views", Integer.parseInt(wall.getTotalViews()));
		newValues.put("total_rate", wall.getTotalRate());
		newValues.put("avg_rate", wall.getAverageRate());
		newValues.put("total_download", wall.getTotalDownload());
		newValues.put("tags", wall.getTags());
		newValues.put("type", wall.getType());
		newValues.put("res", wall.getResolution());
		newValues.put("size", wall.getSize());
		newValues.put("colors", wall.getColors());
		db.insert("fav", null, newValues);
	}

	/**
	 * Inserts only when the pid is absent from table, so an existing row keeps its stored stats;
	 * updateFavStats is the path that refreshes them.
	 */
	public void insertWallpaper(Wallpaper wall, String table) {
		if (!isInTable(wall.getId(), table)) {
			String img = urlHelper.encodeUrl(wall.getImage().replace(" ", "%20"));
			String img_t = urlHelper.encodeUrl(wall.getImgThumb().replace(" ", "%20"));

			ContentValues newValues = new ContentValues();
			newValues.put("pid", wall.getId());
			newValues.put("cid", wall.getCid());
			newValues.put("cname", wall.getCname());
			newValues.put("img", img);
			newValues.put("img_thumb", img_t);
			newValues.put("views", Integer.parseInt(wall.getTotalViews()));
			newValues.put("total_rate", wall.getTotalRate());
			newValues.put("avg_rate", wall.getAverageRate());
			newValues.put("total_download", wall.getTotalDownload());
			newValues.put("tags", wall.getTags());
			newValues.put("type", wall.getType());
			newValues.put("res", wall.getResolution());
			newValues.put("size", wall.getSize());
			newValues.put("colors", wall.getColors());
			db.insert(table, null, newValues);
		}
	}

	/**
	 * Writes the same new stats to every row with this pid in fav, catlist, latest and recent;
	 * featured is not touched, and tables without the pid are unchanged. views is put as text,
	 * which SQLite stores as a number in the NUMERIC column when it looks numeric.
	 */
	public void updateFavStats(String id, String views, String total_download, String res, String size) {
		ContentValues newValues = new ContentValues();
		newValues.put("views", views);
		newValues.put("total_download", total_download);
		newValues.put("res", res);
		newValues.put("size", size);
		String[] args = {id};
		db.update("fav", newValues, "pid=?", args);
		db.update("catlist", newValues, "pid=?", args);
		db.update("latest", newValues, "pid=?", args);
		db.update("recent", newValues, "pid=?", args);
	}

	/**
	 * True when a gif row has this gid; a null cursor reaches the catch as in isFav.
	 */
	public Boolean isGifSaved(String id) {
		String[] args = {id};
		Cursor c = db.query("gif", gifColumns, "gid=?", args, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				return true;
			}
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Comma-joins every stored gid the same way getFavIdsByType joins pids, giving "" for an empty
	 * table.
	 */
	public String getGifIds() {
		Cursor c = db.query("gif", gifColumns, null, null, null, null, null);
		String ids = "";
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				ids = c.getString(c.getColumnIndex("gid"));
				c.moveToNext();
				for (int i = 1; i < c.getCount(); i++) {
					ids = ids + "," + c.getString(c.getColumnIndex("gid"));
					c.moveToNext();
				}
			}
			c.close();
		}
		return ids;
	}

	/**
	 * catId is matched against cid and wallType against type. colorFilter filters by color as in
	 * getRecentWallpapers.
	 */
	public ArrayList<Wallpaper> getCatWallpapers(String catId, String wallType, String colorFilter) {
		ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();

		String[] args = {catId, wallType};
		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
		Cursor c = db.query("catlist", wallColumns, "cid=? AND type=?", args, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String pid = c.getString(c.getColumnIndex("pid"));
					String cid = c.getString(c.getColumnIndex("cid"));
					String cname = c.getString(c.getColumnIndex("cname"));
					String img = urlHelper.decodeUrl(c.getString(c.getColumnIndex("img")));
					String img_t = urlHelper.decodeUrl(c.getString(c.getColumnIndex("img_thumb")));
					String views = String.valueOf(c.getInt(c.getColumnIndex("views")));
					String total_rate = c.getString(c.getColumnIndex("total_rate"));
					String avg_rate = c.getString(c.getColumnIndex("avg_rate"));
					String total_download = c.getString(c.getColumnIndex("total_download"));
					String tags = c.getString(c.getColumnIndex("tags"));
					String type = c.getString(c.getColumnIndex("type"));
					String res = c.getString(c.getColumnIndex("res"));
					String size = c.getString(c.getColumnIndex("size"));
					String colors = c.getString(c.getColumnIndex("colors"));
					List<String> wallColors = new ArrayList<String>(Arrays.asList(colors.split(",")));
					wallColors.remove("");
					List<String> filterColors = new ArrayList<String>(Arrays.asList(colorFilter.split(",")));
					filterColors.remove("");
					if (filterColors.size() > 0) {
						if (wallColors.size() > 0) {
							for (String color : filterColors) {
								if (wallColors.contains(color)) {
									Wallpaper wall = new Wallpaper(pid, cid, cname, img, img_t, colors, views,
											total_rate,
											avg_rate, total_download, tags, type);
									wall.setResolution(res);
									wall.setSize(size);
									wallpapers.add(wall);
									break;
								}
							}
						}
					} else {
						Wallpaper wall = new Wallpaper(pid, cid, cname, img, img_t, colors, views, total_rate,
								avg_rate,
								total_download, tags, type);
						wall.setResolution(res);
						wall.setSize(size);
						wallpapers.add(wall);
					}
					c.moveToNext();
				}
			}
			c.close();
		}
		return wallpapers;
	}

	/**
	 * Adds a wallpaper to recent, dropping one row when the table is over its size and removing
	 * any earlier copy of the same pid.
	 */
	public void insertRecent(Wallpaper wall) {
		Cursor c = db.query("recent", wallColumns, null, null, null, null, null);
		if (c != null) {
			// The check is more than 20, so trimming starts once 21 rows exist; the deleted row is
			// the first one this unordered cursor returns. Traced: 21 rows, one deleted to 20, one
			// inserted back to 21, so the table stays at 21 rows at most.
			if (c.getCount() > 20) {
				c.moveToFirst();
				db.delete("recent", "pid=?", new String[] {String.valueOf(c.getString(c.getColumnIndex("pid")))});
			}
		}
		c.close();

		// Deleting a repeat first lets the UNIQUE pid insert succeed and gives the row a new,
		// higher id, so it appears first in getRecentWallpapers.
		if (isInRecent(wall.getId())) {
			db.delete("recent", "pid=?", new String[] {String.valueOf(wall.getId())});
		}

		String img = urlHelper.encodeUrl(wall.getImage().replace(" ", "%20"));
		String img_t = urlHelper.encodeUrl(wall.getImgThumb().replace(" ", "%20"));
		ContentValues newValues = new ContentValues();
		newValues.put("pid", wall.getId());
		newValues.put("cid", wall.getCid());
		newValues.put("cname", wall.getCname());
		newValues.put("img", img);
		newValues.put("img_thumb", img_t);
		newValues.put("views", Integer.parseInt(wall.getTotalViews()));
		newValues.put("total_rate", wall.getTotalRate());
		newValues.put("avg_rate", wall.getAverageRate());
		newValues.put("total_download", wall.getTotalDownload());
		newValues.put("tags", wall.getTags());
		newValues.put("type", wall.getType());
		newValues.put("res", wall.getResolution());
		newValues.put("size", wall.getSize());
		newValues.put("colors", wall.getColors());
		db.insert("recent", null, newValues);
	}

	/**
	 * Removes every row of table with this cid; table goes into the SQL as given, and any error is
	 * only printed, so the caller is not told.
	 */
	public void deleteByCid(String table, String cid) {
		try {
			db.delete(table, "cid=?", new String[] {String.valueOf(cid)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one to the passed view count before writing, so "41" stores 42; the other values
	 * replace what was stored. A non-numeric views throws NumberFormatException before the update
	 * runs.
	 */
	public void updateGifStats(String id, String views, String total_download,
							   String res, String size) {
		int newViews = Integer.parseInt(views) + 1;
		ContentValues newValues = new ContentValues();
		newValues.put("views", newViews);
		newValues.put("total_download", total_download);
		newValues.put("res", res);
		newValues.put("size", size);
		String[] args = {id};
		db.update("gif", newValues, "gid=?", args);
	}

	/**
	 * cat rows keep only img, so the decoded link is passed to BannerItem in both image positions.
	 */
	public ArrayList<BannerItem> getCategories() {
		ArrayList<BannerItem> categories = new ArrayList<BannerItem>();
		Cursor c = db.query("cat", catColumns, null, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String cid = c.getString(c.getColumnIndex("cid"));
					String cname = c.getString(c.getColumnIndex("cname"));
					String img = urlHelper.decodeUrl(c.getString(c.getColumnIndex("img")));
					String tot_wall = c.getString(c.getColumnIndex("tot_wall"));
					BannerItem item = new BannerItem(cid, cname, img, img, tot_wall);
					categories.add(item);
					c.moveToNext();
				}
			}
			c.close();
		}
		return categories;
	}

	/**
	 * Deleting a pid that is not in fav removes nothing and raises no error.
	 */
	public void deleteFav(String pid) {
		db.delete("fav", "pid=?", new String[] {String.valueOf(pid)});
	}

	/**
	 * Builds one CategoryItem per colors row from its cid, an empty string and its hex value.
	 */
	public ArrayList<CategoryItem> getColors() {
		ArrayList<CategoryItem> colors = new ArrayList<CategoryItem>();
		Cursor c = db.query("colors", colorColumns, null, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String cid = c.getString(c.getColumnIndex("cid"));
					String hex = c.getString(c.getColumnIndex("hex"));
					CategoryItem item = new CategoryItem(cid, "", hex);
					colors.add(item);
					c.moveToNext();
				}
			}
			c.close();
		}
		return colors;
	}

	/**
	 * Empties the named table; table goes into the SQL as given, and errors are printed rather
	 * than thrown.
	 */
	public void clearTable(String table) {
		try {
			db.delete(table, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearColors() {
		try {
			db.delete("colors", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteGif(String id) {
		try {
			db.delete("gif", "gid=?", new String[] {String.valueOf(id)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other clear methods this has no catch, so an SQL error reaches the caller.
	 */
	public void clearCats() {
		db.delete("cat", null, null);
	}

	/**
	 * Replaces the stored settings with the current AppConfig values; every error is printed and
	 * swallowed.
	 */
	public void saveAbout() {
		try {
			// Delete and insert share one try and no transaction, so an exception after this
			// delete leaves the table empty and loadAbout then returns false.
			db.delete("about", null, null);

			ContentValues newValues = new ContentValues();
			newValues.put("name", AppConfig.settings.getName());
			newValues.put("logo", AppConfig.settings.getLogo());
			newValues.put("version", AppConfig.settings.getVersion());
			newValues.put("author", AppConfig.settings.getAuthor());
			newValues.put("contact", AppConfig.settings.getContact());
			newValues.put("email", AppConfig.settings.getEmail());
			newValues.put("website", AppConfig.settings.getWebsite());
			newValues.put("desc", AppConfig.settings.getDesc());
			newValues.put("developed", AppConfig.settings.getDeveloped());
			newValues.put("privacy", AppConfig.settings.getPrivacy());

			//--- banner and interstitial ads parameters ---//
			newValues.put("ad_pub", AppConfig.publisherId);
			// The column-to-field pairing here (ad_banner to bannerAdId, ad_inter to interstitialAdId,
			// isbanner to bannerAdEnabled and so on) must mirror loadAbout exactly. The Boolean fields
			// are stored as "true" or "false" through toString, so they must be non-null.
			newValues.put("ad_banner", AppConfig.bannerAdId);
			newValues.put("ad_inter", AppConfig.interstitialAdId);
			newValues.put("isbanner", AppConfig.bannerAdEnabled.toString());
			newValues.put("isinter", AppConfig.interstitialAdEnabled.toString());
			newValues.put("isportrait", AppConfig.portraitEnabled.toString());
			newValues.put("islandscape", AppConfig.landscapeEnabled.toString());
			newValues.put("issquare", AppConfig.squareEnabled.toString());
			newValues.put("click", AppConfig.interstitialAdClicks);

			db.insert("about", null, newValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stored settings back into AppConfig and returns true when the about table has a
	 * row, false when it is empty; AppConfig is untouched in the empty case.
	 */
	public Boolean loadAbout() {
		Cursor c = db.query("about", aboutColumns, null, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String name = c.getString(c.getColumnIndex("name"));
					String logo = c.getString(c.getColumnIndex("logo"));
					String desc = c.getString(c.getColumnIndex("desc"));
					String version = c.getString(c.getColumnIndex("version"));
					String author = c.getString(c.getColumnIndex("author"));
					String contact = c.getString(c.getColumnIndex("contact"));
					String email = c.getString(c.getColumnIndex("email"));
					String website = c.getString(c.getColumnIndex("website"));

					String privacy = c.getString(c.getColumnIndex("privacy"));
					String developed = c.getString(c.getColumnIndex("developed"));

					AppConfig.bannerAdId = c.getString(c.getColumnIndex("ad_banner"));
					AppConfig.interstitialAdId = c.getString(c.getColumnIndex("ad_inter"));
					// parseBoolean gives true only for "true" in any letter case, so a null
					// column, such as one just added by onUpgrade, reads as false.
					AppConfig.bannerAdEnabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("isbanner")));
					AppConfig.interstitialAdEnabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("isinter")));
					AppConfig.publisherId = c.getString(c.getColumnIndex("ad_pub"));
					// Integer.parseInt throws NumberFormatException on a null or non-numeric click
					// value, and nothing here catches it.
					AppConfig.interstitialAdClicks = Integer.parseInt(c.getString(c.getColumnIndex("click")));
					AppConfig.portraitEnabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("isportrait")));
					AppConfig.landscapeEnabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("islandscape")));
					AppConfig.squareEnabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("issquare")));

					// settings is replaced only after every ad field above has been assigned.
					AppConfig.settings = new AboutInfo(name, logo, desc, version, author, contact, email, website,
							privacy, developed);
				}
				c.close();
				return true;
			}
		}
		c.close();
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(createAbout);
			db.execSQL(createCatSql);
			db.execSQL(createGifSql);
			db.execSQL(createColorsSql);
			db.execSQL(createCatlistSql);
			db.execSQL(createFavSql);
			db.execSQL(createLatestSql);
			db.execSQL(createRecentSql);
			db.execSQL(createFeaturedSql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Logs the old and new version numbers at error level before any schema change runs.
		Log.e("aaa", "upgrade");
		Log.e("aaa -oldVersion", "" + oldVersion);
		Log.e("aaa -newVersion", "" + newVersion);
		try {
			// The ALTERs run on the database argument, inside the transaction the helper keeps
			// open for the upgrade.
			// The cases fall through on purpose. An oldVersion of 1 or 2 runs both blocks, 3 runs
			// only the second, and 4 matches nothing. All statements share one try, so the first
			// ALTER that throws skips every one after it.
			// It is thrown on, so the helper rolls the upgrade back and keeps the old version.
			switch (oldVersion) {
				case 1:
				case 2:
					database.execSQL("ALTER TABLE gif ADD 'total_rate' TEXT");
					database.execSQL("ALTER TABLE gif ADD 'avg_rate' TEXT");
					database.execSQL("ALTER TABLE gif ADD 'total_download' TEXT");
					database.execSQL("ALTER TABLE gif ADD 'tags' TEXT");

					database.execSQL("ALTER TABLE latest ADD 'total_rate' TEXT");
					database.execSQL("ALTER TABLE latest ADD 'avg_rate' TEXT");
					database.execSQL("ALTER TABLE latest ADD 'total_download' TEXT");
					database.execSQL("ALTER TABLE latest ADD 'tags' TEXT");

					database.execSQL("ALTER TABLE fav ADD 'total_rate' TEXT");
					database.execSQL("ALTER TABLE fav ADD 'avg_rate' TEXT");
					database.execSQL("ALTER TABLE fav ADD 'total_download' TEXT");
					database.execSQL("ALTER TABLE fav ADD 'tags' TEXT");

					database.execSQL("ALTER TABLE catlist ADD 'total_rate' TEXT");
					database.execSQL("ALTER TABLE catlist ADD 'avg_rate' TEXT");
					database.execSQL("ALTER TABLE catlist ADD 'total_download' TEXT");
					database.execSQL("ALTER TABLE catlist ADD 'tags' TEXT");

					database.execSQL("ALTER TABLE about ADD 'ad_pub' TEXT");
					database.execSQL("ALTER TABLE about ADD 'ad_banner' TEXT");
					database.execSQL("ALTER TABLE about ADD 'ad_inter' TEXT");
					database.execSQL("ALTER TABLE about ADD 'isbanner' TEXT");
					database.execSQL("ALTER TABLE about ADD 'isinter' TEXT");
					database.execSQL("ALTER TABLE about ADD 'click' TEXT");
				case 3:
					database.execSQL("ALTER TABLE latest ADD 'type' TEXT");
					database.execSQL("ALTER TABLE latest ADD 'res' TEXT");
					database.execSQL("ALTER TABLE latest ADD 'size' TEXT");

					database.execSQL("ALTER TABLE fav ADD 'type' TEXT");
					database.execSQL("ALTER TABLE fav ADD 'res' TEXT");
					database.execSQL("ALTER TABLE fav ADD 'size' TEXT");

					database.execSQL("ALTER TABLE catlist ADD 'type' TEXT");
					database.execSQL("ALTER TABLE catlist ADD 'res' TEXT");
					database.execSQL("ALTER TABLE catlist ADD 'size' TEXT");

					database.execSQL("ALTER TABLE gif ADD 'res' TEXT");
					database.execSQL("ALTER TABLE gif ADD 'size' TEXT");

					// recent, featured and colors are created here rather than altered, so they
					// get their full current layout in one statement.
					database.execSQL(createRecentSql);
					database.execSQL(createFeaturedSql);
					database.execSQL(createColorsSql);
					database.execSQL("ALTER TABLE latest ADD 'colors' TEXT");
					database.execSQL("ALTER TABLE fav ADD 'colors' TEXT");
					database.execSQL("ALTER TABLE catlist ADD 'colors' TEXT");
					database.execSQL("ALTER TABLE about ADD 'isportrait' TEXT");
					database.execSQL("ALTER TABLE about ADD 'islandscape' TEXT");
					database.execSQL("ALTER TABLE about ADD 'issquare' TEXT");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
