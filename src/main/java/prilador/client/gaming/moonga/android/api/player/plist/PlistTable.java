/*
 * Stores card data in a SQLite table named PLIST and reads it back, one row per card id. update
 * runs a query to see whether the id already has a row and then updates that row or inserts a new
 * one, and getCard rebuilds a Card from a single row. Both methods call open first, which lazily
 * obtains a writable database and keeps it in a field shared by all methods until close. The
 * Column enum supplies the SQL column names and the read positions used by getCard.
 */
package prilador.client.gaming.moonga.android.api.player.plist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.api.player.Card;

public class PlistTable extends SQLiteOpenHelper {

	private static final String TAG = "PlistTable";

	private static final String TABLE_NAME = "PLIST";
	/**
	 * SQLiteOpenHelper calls onUpgrade when this number is higher than the stored database
	 * version, and onUpgrade drops all stored cards.
	 */
	private static final int DATABASE_VERSION = 4;

	private SQLiteDatabase dataBase = null;

	/**
	 * name is both the SQL column name and the property suffix expected in plist card keys;
	 * columnIndex is the column's position in getCard's projection, so the two must stay in the
	 * same order.
	 */
	public static enum Column {
		TABLE_KEY ("CARD_ID", 0),
		NAME ("name", 1),
		PAT ("PAT", 2),
		PDEF ("PDEF", 3),
		PDD ("PDD", 4),
		ELEM ("elem", 5),
		CODE ("code", 6),
		SUBCODE ("subcode", 7),
		RARITY ("rarity", 8),
		EDITION_CODE ("editionCode", 9),
		ILLUSTRATOR ("illustrator", 10),
		ARTIST_NAME ("artistName", 11),
		CAPPP_COST ("capPPcost", 12),
		CAPPV_COST ("capPVcost", 13),
		CAST_COST ("castcost", 14),
		EVOLUTIONS ("evolutions", 15),
		EVOLVE_FROM ("evolveFrom", 16),
		EVOLVE_LEVEL ("evolveLevel", 17);

		public String name = "";
		public int columnIndex = 0;
		Column (String name, int columnIndex) {
			this.name = name;
			this.columnIndex = columnIndex;
		}
	}

	/**
	 * CARD_ID is the integer primary key, so there is at most one row per card; all card
	 * properties are kept as text.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ Column.TABLE_KEY.name + " INTEGER PRIMARY KEY, "
			+ Column.NAME.name + " TEXT, " 
			+ Column.PAT.name + " TEXT, " 
			+ Column.PDEF.name + " TEXT, " 
			+ Column.PDD.name + " TEXT, " 
			+ Column.ELEM.name + " TEXT, " 
			+ Column.CODE.name + " TEXT, " 
			+ Column.SUBCODE.name + " TEXT, " 
			+ Column.RARITY.name + " TEXT, " 
			+ Column.EDITION_CODE.name + " TEXT, " 
			+ Column.ILLUSTRATOR.name + " TEXT, " 
			+ Column.ARTIST_NAME.name + " TEXT, " 
			+ Column.CAPPP_COST.name + " TEXT, " 
			+ Column.CAPPV_COST.name + " TEXT, " 
			+ Column.CAST_COST.name + " TEXT, " 
			+ Column.EVOLUTIONS.name + " TEXT, " 
			+ Column.EVOLVE_FROM.name + " TEXT, " 
			+ Column.EVOLVE_LEVEL.name + " TEXT)";
	private static final String TABLE_DELETE = "DROP TABLE " + TABLE_NAME;

	public PlistTable(Context context) {
		// The database file takes the same name as the table.
		super(context, TABLE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase dataBase) {
		dataBase.execSQL(TABLE_CREATE);
				
	}

	@Override
	public void onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion) {
		// Any upgrade drops the table and recreates it empty; cards reappear only after the next
		// parse writes them again.
		Log.i(TAG, "PLIST table onUpgrade");
		dataBase.execSQL(TABLE_DELETE); 
		dataBase.execSQL(TABLE_CREATE); 
	}
	
	/**
	 * Makes sure the database is open, then updates the row if one exists for cardId, otherwise
	 * inserts it; the database stays open afterwards.
	 */
	public void update(Integer cardId, Card card) {
		Cursor cursor = null;
		open();
		// get card id if it exists and add new row or update old row
		try {
			// The id is placed straight into the where clause; if the query throws, cursor stays
			// null and the row is inserted.
			cursor = dataBase.query(TABLE_NAME, 
					new String[] {Column.TABLE_KEY.name},
					Column.TABLE_KEY.name + "=" + cardId, 
					null, null, null, null);
		} catch(Exception e) {
			Log.e(TAG, "Exception during select card id");
		}
		if ((cursor != null) && (cursor.getCount() != 0)) {
			// update row
			dataBase.update(TABLE_NAME, cardToContentValues(card), Column.TABLE_KEY.name + "=" + cardId, null);
		} else {
			// insert row
			dataBase.insert(TABLE_NAME, null, cardToContentValues(card));
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Maps every Card field to its column, including the id, so an update also rewrites CARD_ID
	 * with card.getId().
	 */
	public ContentValues cardToContentValues(Card card) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(Column.TABLE_KEY.name, card.getId());
		contentValues.put(Column.NAME.name, card.getName());
		contentValues.put(Column.PAT.name, card.getPat());
		contentValues.put(Column.PDEF.name, card.getPdef());
		contentValues.put(Column.PDD.name, card.getPdd());
		contentValues.put(Column.ELEM.name, card.getElem());
		contentValues.put(Column.CODE.name, card.getCode());
		contentValues.put(Column.SUBCODE.name, card.getSubCode());
		contentValues.put(Column.RARITY.name, card.getRarity());
		
		contentValues.put(Column.EDITION_CODE.name, card.getEditionCode());
		contentValues.put(Column.ILLUSTRATOR.name, card.getIllustrator());
		contentValues.put(Column.ARTIST_NAME.name, card.getArtistName());
		contentValues.put(Column.CAPPP_COST.name, card.getCapPPcost());
		contentValues.put(Column.CAPPV_COST.name, card.getCapPVcost());
		contentValues.put(Column.CAST_COST.name, card.getCastCost());
		contentValues.put(Column.EVOLUTIONS.name, card.getEvolutions());
		contentValues.put(Column.EVOLVE_FROM.name, card.getEvolveFrom());
		contentValues.put(Column.EVOLVE_LEVEL.name, card.getEvolveLevel());
		return contentValues;
	}

	/**
	 * Always returns a Card carrying cardId; when the query fails or finds no row, only the id is
	 * set.
	 */
	public Card getCard(Integer cardId) {
		Cursor cursor = null;
		Card card = new Card(cardId);
		open();
		try {
			cursor = dataBase.query(TABLE_NAME, 
					new String[] {Column.TABLE_KEY.name, 
							Column.NAME.name,
							Column.PAT.name,
							Column.PDEF.name,
							Column.PDD.name,
							Column.ELEM.name,
							Column.CODE.name,
							Column.SUBCODE.name,
							Column.RARITY.name,
							Column.EDITION_CODE.name,
							Column.ILLUSTRATOR.name,
							Column.ARTIST_NAME.name,
							Column.CAPPP_COST.name,
							Column.CAPPV_COST.name,
							Column.CAST_COST.name,
							Column.EVOLUTIONS.name,
							Column.EVOLVE_FROM.name,
							Column.EVOLVE_LEVEL.name},
					Column.TABLE_KEY.name + "=" + cardId, 
					null, null, null, null);
		} catch(Exception e) {
			Log.e(TAG, "Exception during select card id");
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
			return card;
		}
		// Since CARD_ID is the primary key, the count is 0 or 1; values are read by columnIndex,
		// which matches the order of the projection above (e.g. PAT at 2).
		if ((cursor != null) && (cursor.getCount() == 1)) {
			cursor.moveToFirst();
			card.setName(cursor.getString(Column.NAME.columnIndex));
			card.setPat(cursor.getString(Column.PAT.columnIndex));
			card.setPdef(cursor.getString(Column.PDEF.columnIndex));
			card.setPdd(cursor.getString(Column.PDD.columnIndex));
			card.setElem(cursor.getString(Column.ELEM.columnIndex));
			card.setCode(cursor.getString(Column.CODE.columnIndex));
			card.setSubCode(cursor.getString(Column.SUBCODE.columnIndex));
			card.setRarity(cursor.getString(Column.RARITY.columnIndex));
			
			card.setEditionCode(cursor.getString(Column.EDITION_CODE.columnIndex));
			card.setIllustrator(cursor.getString(Column.ILLUSTRATOR.columnIndex));
			card.setArtistName(cursor.getString(Column.ARTIST_NAME.columnIndex));
			card.setCapPPcost(cursor.getString(Column.CAPPP_COST.columnIndex));
			card.setCapPVcost(cursor.getString(Column.CAPPV_COST.columnIndex));
			card.setCastCost(cursor.getString(Column.CAST_COST.columnIndex));
			card.setEvolutions(cursor.getString(Column.EVOLUTIONS.columnIndex));
			card.setEvolveFrom(cursor.getString(Column.EVOLVE_FROM.columnIndex));
			card.setEvolveLevel(cursor.getString(Column.EVOLVE_LEVEL.columnIndex));
		}
		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}
		return card;
	}

	public void open() {
		// Reuses the cached handle and only asks the helper again when none exists yet or it has
		// been closed.
		if ((dataBase == null) || (!dataBase.isOpen())) {
			dataBase = getWritableDatabase();
		}
	}

	@Override
	public void close() {
		if ((dataBase != null) && (dataBase.isOpen())) {
			dataBase.close();
		}
	}

	@Override
	protected void finalize() {
		// Closes the cached handle when the garbage collector finalizes this object, if close was
		// not called before.
		close();
	}

}
