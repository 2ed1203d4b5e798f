/*
 * Installs, opens and queries a local SQLite database that holds the product catalogue, the cart,
 * saved lists, past orders, banners and delivery prices. ensureDatabase copies a bundled asset
 * into the app's databases folder and records a stored version so the copy is not repeated, and
 * openDatabase then fills the shared `database` field that every query and write uses. Read
 * methods choose a localized name column from the saved language and return adapter-ready
 * structures such as ProductList, or SparseArrays keyed by flat row positions. Replace methods
 * overwrite whole tables from server data, mostly inside transactions. The static useRawPrices
 * flag decides whether delivery and report prices are shown as stored or divided by an exchange
 * rate.
 */
package kDev.Zagron.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kDev.Zagron.Common.ProductList;
import kDev.Zagron.Model.Data.CartItem;
import kDev.Zagron.Model.Data.ChildProduct;
import kDev.Zagron.Model.Data.Category;
import kDev.Zagron.Model.Data.DeliveryPrice;
import kDev.Zagron.Model.Data.IdTitle;
import kDev.Zagron.Model.Data.ListEntry;
import kDev.Zagron.Model.Data.ListProductUpdate;
import kDev.Zagron.Model.Data.OrderLine;
import kDev.Zagron.Model.Data.Product;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.Model.Data.SelectableOption;
import kDev.Zagron.Model.Data.SubCategory;
import kDev.Zagron.Model.Data.Unit;
import kDev.Zagron.Model.Api.Banner;
import kDev.Zagron.adapter.CartEntry;

public class AppDatabase extends SQLiteOpenHelper {
	public static BigDecimal defaultExchangeRate = new BigDecimal(1200);
	/**
	 * Shared by all instances. When true, prices are shown as stored; when false,
	 * getDeliveryPrices and getOrderReport divide prices by an exchange rate before formatting.
	 */
	public static boolean useRawPrices = true;
	private static String[] arabicDigits = {"\u06f0", "\u0661", "\u0662", "\u0663", "\u0664", "\u0665", "\u0666", "\u0667",
			"\u0668", "\u0669"};
	private Context context;
	private String logTag;
	private String databasePath;
	/**
	 * The single connection behind every query and statement here. It is null until openDatabase
	 * runs, and resetDatabase sets it back to null. Methods that only call getWritableDatabase
	 * still run on this field, because the handle that call returns is not kept, so the field must
	 * already be open.
	 */
	private SQLiteDatabase database = null;
	/**
	 * getOrderCounts replaces this with a new empty SparseIntArray on every call, and it is then
	 * passed to ProductList as its second argument.
	 */
	private SparseIntArray orderCounts;


	public AppDatabase(Context context) {
		// Registers the file name with schema version 1. onCreate and onUpgrade are empty, so the
		// helper never builds tables itself; the schema comes from the copied asset, and
		// ensureDatabase tracks versions through its own stored value.
		super(context, "kDevDb.sqlite", null, 1);
		this.context = context;
		logTag = AppDatabase.class.getName();
		// The standard databases-directory path of the same file. Existence checks, the asset
		// copy, deletion and opening all use this one path.
		databasePath = context.getDatabasePath("kDevDb.sqlite").getPath();
	}

	/***
	 * copy the bundled db to the /databases directory<br>
	 * an existing copy is replaced when the stored version is 1<br>
	 */
	public void ensureDatabase() {
		// Walk through the cases. If no file exists (first launch), the asset is copied and
		// version 2 is stored. If a file exists and the stored version is -1 (nothing stored), the
		// file is kept. If the stored version is 1, the file is replaced. If it is 2, the file is
		// kept.
		if (databaseExists()) {
			boolean hasStoredVersion = AppUtils.getSqliteVersion() != -1;
			if (hasStoredVersion) {
				int version = AppUtils.getSqliteVersion();
				if (version == -1 || version == 1)
					resetDatabase();
			}
		} else {
			prepareDatabase();
			markInitialized();
		}
	}

	/**
	 * The order matters. The old file is deleted, the asset is copied, the version is recorded,
	 * and then the stale handle is dropped. Setting the field to null forces openDatabase to open
	 * the new file, because a still-open handle to the deleted file would otherwise pass its
	 * isOpen check.
	 */
	private void resetDatabase() {
		deleteDatabaseFile();
		prepareDatabase();
		markInitialized();
		database = null;
		openDatabase();
	}

	private void markInitialized() {
		// Storing version 2 stops ensureDatabase from resetting the file again. Every fresh copy
		// also sets the use_dinar preference to true.
		AppUtils.setSqliteVersion(2);
		PrefManager.putBoolean("use_dinar", true);
	}

	private void prepareDatabase() {
		// On API 23 and below, getReadableDatabase is called first so the helper creates the
		// databases directory and an empty file. copyFromAssets then deletes that file and writes
		// the asset in its place.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
			getReadableDatabase();
		try {
			Log.v(logTag, "start creating db");
			copyFromAssets();
		} catch (IOException e) {
			Log.v(logTag, e.getMessage());
			// A failed copy is fatal: the IOException is rethrown unchecked, so the app does not
			// go on without a database file.
			throw new RuntimeException(e);
		}
	}

	private boolean databaseExists() {
		File dbFile = new File(databasePath);
		return dbFile.exists();
	}

	/***
	 * try to copy database from assets
	 *
	 * @throws IOException error to copy database from assets
	 */
	private void copyFromAssets() throws IOException {
		try {
			// Any existing file is removed first, and errors from that are ignored.
			// FileOutputStream would truncate the file anyway.
			if (databaseExists())
				new File(databasePath).delete();
		} catch (Exception e) {
		}
		InputStream databaseInput = context.getAssets().open("kDevDb.sqlite");
		OutputStream databaseOutput = new FileOutputStream(databasePath);
		// Copies in 1024-byte chunks until read returns 0 or -1 at the end of the asset. The
		// streams are closed only when the copy finishes; an IOException in the middle propagates
		// to prepareDatabase.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = databaseInput.read(buffer)) > 0) {
			databaseOutput.write(buffer, 0, length);
		}
		databaseOutput.flush();
		databaseOutput.close();
		databaseInput.close();
		Log.v(logTag, "database created");
	}

	/***
	 * open database if it is not open yet
	 */
	public void openDatabase() {
		// Opens the file read-write and creates an empty file if it is missing.
		// NO_LOCALIZED_COLLATORS skips the localized collator setup, so no android_metadata locale
		// table is needed in the bundled file.
		if (database == null || !database.isOpen()) {
			database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY
					| SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
		} else {
			if (!database.isOpen())
				database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
		}
	}

	private String getNameColumn() {
		// Picks the localized column. The saved language is lowercased first, so "AR" gives
		// name_ar and "KR" gives name_kr. Any other language uses the plain "name" column.
		String columnName = "name";
		switch (LocaleHelper.getSavedLanguage(context).toLowerCase()) {
			case "kr":
				columnName += "_kr";
				break;
			case "ar":
				columnName += "_ar";
				break;
		}
		return columnName;
	}

	private String getUnitNameColumn() {
		// The units table is read through name_en as the default instead of a plain name column.
		// Only "kr" and "ar" switch it.
		String columnName = "name_en";
		switch (LocaleHelper.getSavedLanguage(context).toLowerCase()) {
			case "kr":
				columnName = "name_kr";
				break;
			case "ar":
				columnName = "name_ar";
				break;
		}
		return columnName;
	}

	/** Returns categories with their subcategories; -1 returns all, otherwise only subcategories with products of the given co-owner **/
	public ArrayList<kDev.Zagron.Model.address.Section> getCategories(int companyId) {
		// A company id of -1 means no co-owner filter: every category and every subcategory is
		// returned, including empty ones.
		if (companyId == -1) {
			return getAllCategories();
		} else
			return getFilteredCategories(companyId);
	}

	private ArrayList<kDev.Zagron.Model.address.Section> getAllCategories() {
		// getCategoryList opens the database, so the raw queries below can use the field directly.
		ArrayList<kDev.Zagron.Model.address.Category> categories = getCategoryList();
		ArrayList<kDev.Zagron.Model.address.Section> sections = new ArrayList<>();
		String nameColumn = getNameColumn();
		Cursor allSubCategories = null;
		try {
			for (int i = 0; i < categories.size(); i++) {
				// One cursor is reused across categories. Each earlier cursor is closed before the
				// next query, and the last one is closed after the loop.
				if (allSubCategories != null)
					allSubCategories.close();
				allSubCategories = database.rawQuery("SELECT " + nameColumn + ", sub_id FROM sub_category WHERE cat_id = ? ORDER BY `sort`",
						new String[] { String.valueOf(categories.get(i).getId()) });
				// The arrays are sized to the subcategory count, with a minimum of 1. With 3
				// subcategories the placeholder in slot 0 is overwritten by the loop. With none,
				// the single slot keeps the category's own name and id 1, so the section still has
				// one entry.
				String[] subCategoryName = new String[allSubCategories.getCount() > 0 ? allSubCategories.getCount() : 1];
				int[] subCategoryId = new int[allSubCategories.getCount() > 0 ? allSubCategories.getCount() : 1];
				subCategoryId[0] = 1;
				subCategoryName[0] = categories.get(i).getName();
				int j = 0;
				while (allSubCategories.moveToNext()) {
					subCategoryName[j] = allSubCategories.getString(0);
					subCategoryId[j] = allSubCategories.getInt(1);
					j++;
				}
				sections.add(new kDev.Zagron.Model.address.Section(
						categories.get(i).getId(), categories.get(i).getPicture(), categories.get(i).getName(), subCategoryName, subCategoryId));
			}
		} catch (Exception e) {
			// Any failure returns the sections built so far instead of throwing.
			e.printStackTrace();
			return sections;
		}
		if (allSubCategories != null)
			allSubCategories.close();
		return sections;
	}

	/**
	 * Keeps only the subcategories that contain at least one top-level product of the company, and
	 * drops any category left with none. This runs one COUNT query per subcategory.
	 */
	private ArrayList<kDev.Zagron.Model.address.Section> getFilteredCategories(int companyId) {
		ArrayList<kDev.Zagron.Model.address.Category> categories = getCategoryList();
		ArrayList<kDev.Zagron.Model.address.Section> sections = new ArrayList<>();
		String nameColumn = getNameColumn();
		Cursor allSubCategories = null;
		try {
			for (int i = 0; i < categories.size(); i++) {
				int categoryId = categories.get(i).getId();
				if (allSubCategories != null)
					allSubCategories.close();
				allSubCategories = database.rawQuery("SELECT " + nameColumn + ", sub_id FROM sub_category WHERE cat_id = ? ORDER BY `sort`",
						new String[] { String.valueOf(categoryId) });
				ArrayList<String> subCategoriesNameArrayList = new ArrayList<>();
				ArrayList<Integer> subCategoriesIdArrayList = new ArrayList<>();
				while (allSubCategories.moveToNext()) {
					int subId = allSubCategories.getInt(1);
					// check subcategory is empty or not
					if (hasProducts(categoryId, subId, companyId)) {
						subCategoriesNameArrayList.add(allSubCategories.getString(0));
						subCategoriesIdArrayList.add(subId);
					}
				}
				// A category whose subcategories are all empty for this company is not added at
				// all.
				if (subCategoriesNameArrayList.size() > 0) {
					sections.add(new kDev.Zagron.Model.address.Section(categories.get(i).getId(), categories.get(i).getPicture(),
							categories.get(i).getName(), subCategoriesNameArrayList.toArray(new String[] {}),
							toIntArray(subCategoriesIdArrayList)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return sections;
		}
		if (allSubCategories != null)
			allSubCategories.close();
		return sections;
	}

	/** Converts List<Integer> to int[] **/
	private static int[] toIntArray(List<Integer> list) {
		// Unboxes each element in order. A null element would throw a NullPointerException.
		int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = list.get(i);
		return ret;
	}

	/** Returns either there is any result for given criteria or not **/
	private boolean hasProducts(int categoryId, int subCategoryId, int companyId) {
		// Only top-level products (parent_id = 0) are counted, so child variants alone never make
		// a subcategory count as non-empty.
		Cursor products = database.rawQuery("SELECT COUNT(*) FROM product_items WHERE parent_id = 0 AND category_id = ? AND subcategory_id = ? AND co_owner = ?",
				new String[] { String.valueOf(categoryId), String.valueOf(subCategoryId), String.valueOf(companyId) });
		int count = 0;
		// COUNT(*) always returns exactly one row, so the loop leaves count equal to that value.
		while (products.moveToNext())
			count = products.getInt(0);
		products.close();
		if (count <= 0)
			return false;
		else
			return true;
	}

	/**
	 * Builds a flat list in which each subcategory's header row is followed by its products.
	 * Example: subcategories with 2 and 1 products give a header at 0, items at 1 and 2, a header
	 * at 3 and an item at 4. subCategoryNames and subCategoryIds are read with the same index.
	 */
	public ProductList getProductsByCategory(int mainCategory, String[] subCategoryNames, int[] subCategoryIds, int companyId) {
		openDatabase();
		// Java evaluates arguments left to right. getOrderCounts runs first and stores a new empty
		// SparseIntArray in orderCounts, so the second argument is that empty array, while the
		// first holds the cart quantities.
		ProductList productList = new ProductList(getOrderCounts(), orderCounts);
		productList.setEnabled(true);
		String nameColumn = getNameColumn();
		String unitNameColumn = getUnitNameColumn();
		// The two variants differ only in the co_owner clause, so args must have 2 placeholders'
		// worth of values without a company and 3 with one. Columns 0 to 9 follow the positional
		// order the CartItem constructor reads.
		String query = companyId == -1 ? "SELECT product_items.id, product_items." + nameColumn + ", picture , price, product_items.unit, parent_id, unit_value,unit_type, package, units." + unitNameColumn + " FROM product_items JOIN units ON units.id = product_items.unit_type WHERE parent_id = 0 AND category_id = ? AND subcategory_id = ? ORDER BY `sort`"
				: "SELECT product_items.id, product_items." + nameColumn + ", picture , price, product_items.unit, parent_id, unit_value,unit_type, package, units." + unitNameColumn + " FROM product_items JOIN units ON units.id = product_items.unit_type WHERE parent_id = 0 AND category_id = ? AND subcategory_id = ? AND co_owner = ? ORDER BY `sort`";
		// Starting at -1 and incrementing before each put places the first header at position 0,
		// and each product right after its header.
		int position = -1;
		for (int i = 0; i < subCategoryNames.length; i++) {
			String[] args;
			position++;
			// A header row uses the subcategory index i as its id and the subcategory name as its
			// title; every other field is blank or -1.
			CartItem header = new CartItem(i, subCategoryNames[i], "", "", "", -1, 0, "", -1, -1, "");
			header.markAsHeader();
			productList.put(position, header);
			args = companyId == -1 ? new String[] { String.valueOf(mainCategory), String.valueOf(subCategoryIds[i]) } :
					new String[] { String.valueOf(mainCategory), String.valueOf(subCategoryIds[i]), String.valueOf(companyId) };
			Cursor products = database.rawQuery(query, args);
			while (products.moveToNext()) {
				String itemPrice = products.getString(3);
				// Prices are formatted through AppUtils.formatNumberText before they reach the
				// item, so ProductList never sees the raw stored text.
				itemPrice = AppUtils.formatNumberText(itemPrice);
				CartItem item = new CartItem(products.getInt(0), products.getString(1), products.getString(2),
						itemPrice, products.getString(4), 0,
						products.getInt(5), products.getString(6), products.getInt(7), products.getInt(8),
						products.getString(9));
				// Each product's package name comes from a separate units lookup by package id,
				// which adds one query per product row.
				String packageName = getUnitName(String.valueOf(item.getPackageId()));
				item.setPackageName(packageName);
				position++;
				productList.put(position, item);
			}
			products.close();
		}
		return productList;
	}

	/**
	 * Returns {name, formatted price, picture, package label}. If the id matches no product (or no
	 * unit row through the JOIN), it returns four empty strings.
	 */
	public String[] getProductSummary(int productId) {
		openDatabase();
		String[] result = new String[] {"", "", "", ""};
		String nameColumn = getNameColumn();
		String unitNameColumn = getUnitNameColumn();
		String query = "SELECT product_items.name, product_items." + nameColumn + ", product_items.price, product_items.picture, units." + unitNameColumn + ", product_items.package, product_items.unit_value FROM product_items JOIN units ON units.id = product_items.unit_type WHERE product_items.id = ?";
		Cursor item = database.rawQuery(query, new String[] {String.valueOf(productId)});
		// The cursor moves before its count is checked. With zero rows the getters are never
		// reached.
		item.moveToNext();
		if (item.getCount() > 0) {
			String name = item.getString(1);
			if (TextUtils.isEmpty(name))
				name = item.getString(0);
			result[0] = name;
			result[1] = AppUtils.formatNumberText(item.getString(2));
			result[2] = item.getString(3);
			String package_name = getUnitName(String.valueOf(item.getInt(5)));
			package_name = orEmpty(package_name);
			String package_value = String.valueOf(item.getInt(6));
			package_value = orEmpty(package_value);
			// Builds a two-line label: the package name, a newline, the unit value, a space, then
			// the unit name. For example, package "Box", value 12 and unit "Piece" give "Box\n12
			// Piece".
			package_name = package_name.concat("\n").concat(package_value).concat(" ").concat(orEmpty(item.getString(4)));
			result[3] = package_name;
		}
		item.close();
		return result;
	}

	/**
	 * The first element is the parent, built from the passed-in values without re-reading them.
	 * Each product whose parent_id equals productId follows, so a parent with two variants gives a
	 * list of three.
	 */
	public List<ChildProduct> getProductWithChildren(int productId, String productImage, String productPrice,
													 String productUnitValue, int productUnitType, int productPackage, int orderCount) {
		openDatabase();
		List<ChildProduct> children = new ArrayList<>();
		children.add(new ChildProduct(productId, productPrice,
				productUnitValue,
				productUnitType, productPackage, productImage, orderCount));
		Cursor cursor = database.rawQuery("SELECT id, price, unit_value, unit_type, package, picture FROM product_items " +
				"WHERE parent_id = ?", new String[]{String.valueOf(productId)});
		while (cursor.moveToNext()) {
			int itemId = cursor.getInt(0);
			// Each child's cart quantity comes from order_items, and is 0 when the child is not in
			// the cart.
			int childOrderCount = getOrderCount(itemId);
			ChildProduct product = new ChildProduct(itemId, AppUtils.formatNumberText(cursor.getString(1)),
					cursor.getString(2),
					cursor.getInt(3), cursor.getInt(4), cursor.getString(5), childOrderCount);
			children.add(product);
		}
		cursor.close();
		return children;
	}

	/**
	 * Used for both unit type ids and package ids. Returns the localized name, or an empty string
	 * when no unit row has that id.
	 */
	public String getUnitName(String unitId) {
		openDatabase();
		String unitTitle = "";
		String nameColumn = getUnitNameColumn();
		String query = "SELECT " + nameColumn + " FROM units WHERE id = ?";
		Cursor name = database.rawQuery(query, new String[] {unitId});
		name.moveToNext();
		if (name.getCount() > 0)
			unitTitle = name.getString(0);
		name.close();
		return unitTitle;
	}

	/**
	 * Both branches select columns in the order CartItem reads them by position; the keyword
	 * branch takes the English name. In the keyword branch, '%' or '_' inside the keyword also
	 * act as LIKE wildcards. Positions start at 0 and no header rows are added.
	 */
	public ProductList searchProducts(String keyword) {
		String query;
		String[] args = new String[] {};
		String nameColumn = getNameColumn();
		String unitNameColumn = getUnitNameColumn();
		// An empty or null keyword returns the first 200 top-level products, using localized
		// names.
		if (TextUtils.isEmpty(keyword)) {
			query = "SELECT product_items.id, product_items." + nameColumn + ", picture, price, product_items.unit, parent_id, unit_value, unit_type, package, units." + unitNameColumn + " FROM product_items JOIN units ON units.id = product_items.unit_type WHERE parent_id = 0 LIMIT 200";
		} else {
			query = "SELECT product_items.id, name, picture, price, product_items.unit, parent_id, unit_value, unit_type, package, units." + unitNameColumn + " FROM product_items JOIN units ON units.id = product_items.unit_type WHERE parent_id = 0 AND name LIKE ?";
			// The keyword is wrapped in % so it matches anywhere in the name. SQLite's default
			// LIKE ignores case for ASCII letters only.
			args = new String[] {"%" + keyword + "%"};
		}
		int position = 0;
		ProductList productList = new ProductList(getOrderCounts(), orderCounts);
		productList.setEnabled(true);
		// This method does not call openDatabase, so the field must already be open.
		Cursor products = database.rawQuery(query, args);
		while (products.moveToNext()) {
			CartItem item = new CartItem(products.getInt(0), products.getString(1), products.getString(2),
					AppUtils.formatNumberText(products.getString(3)), products.getString(4),
					0, products.getInt(5), products.getString(6),
					products.getInt(7), products.getInt(8), products.getString(9));
			String packageName = getUnitName(String.valueOf(item.getPackageId()));
			item.setPackageName(packageName);
			productList.put(position, item);
			position++;
		}
		products.close();
		return productList;
	}

	/**
	 * Inner joins drop any cart row whose product or unit row is missing. Any exception returns
	 * the rows collected so far.
	 */
	public ArrayList<OrderItem> getCartItems() {
		Cursor result = null;
		ArrayList<OrderItem> cartProducts = new ArrayList<>();
		String nameColumn = getNameColumn();
		String unitNameColumn = getUnitNameColumn();
		try {
			String query = "SELECT product_items.id, product_items.name, product_items." + nameColumn + ", product_items.price, product_items.picture, order_items.number_of_order, product_items.package, product_items.unit_value, units." + unitNameColumn + " FROM product_items JOIN order_items ON product_items.id = order_items.item_id JOIN units ON units.id = product_items.unit_type ";
			result = database.rawQuery(query, null);
			while (result.moveToNext()) {
				String name = result.getString(2);
				if (TextUtils.isEmpty(name))name = result.getString(1);
				OrderItem item = new OrderItem(result.getInt(0), name, AppUtils.formatNumberText(result.getString(3)), result.getString(4), result.getInt(5));
				// Builds the same package label format as getProductSummary: package name,
				// newline, unit value, space, unit name.
				String package_name = getUnitName(String.valueOf(result.getInt(6)));
				package_name = orEmpty(package_name);
				String package_value = String.valueOf(result.getInt(7));
				package_value = orEmpty(package_value);
				package_name = package_name.concat("\n").concat(package_value).concat(" ").concat(orEmpty(result.getString(8)));
				item.setUnitLabel(package_name);
				cartProducts.add(item);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (result != null)
			result.close();
		return cartProducts;
	}

	/**
	 * The selected columns are id, price and count, but they are passed to OrderLine as id, count,
	 * price. Prices stay as raw stored text, without formatting.
	 */
	public ArrayList<OrderLine> getOrderPrices() {
		Cursor result = null;
		ArrayList<OrderLine> cartProducts = new ArrayList<>();
		try {
			String query = "SELECT product_items.id, product_items.price, order_items.number_of_order FROM product_items JOIN order_items ON product_items.id = order_items.item_id";
			result = database.rawQuery(query, null);
			while (result.moveToNext()) {
				cartProducts.add(new OrderLine(result.getString(0), result.getString(2), result.getString(1)));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (result != null)
			result.close();
		return cartProducts;
	}

	/**
	 * The id is an int, so concatenating it into the SQL can only add digits. If there is no cart
	 * row the result is 0; if there are several, only the first row's count is used.
	 */
	private int getOrderCount(int id) {
		int count = 0;
		Cursor result = null;
		try {
			result = database.rawQuery("SELECT number_of_order FROM order_items WHERE item_id = " + id, null);
			result.moveToNext();
			if (result.getCount() > 0)count = result.getInt(0);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (result != null)
			result.close();
		return count;
	}

	/**
	 * Builds a map from item id to number_of_order. SparseIntArray.append falls back to put when
	 * keys arrive out of order, so a repeated item id keeps its last row's count.
	 */
	private SparseIntArray getOrderCounts() {
		SparseIntArray counts = new SparseIntArray();
		orderCounts = new SparseIntArray();
		Cursor result = null;
		try {
			result = database.rawQuery("SELECT item_id, number_of_order FROM order_items", null);
			while (result.moveToNext()) {
				if (counts.indexOfKey(result.getInt(0)) >= 0)
					counts.append(result.getInt(0), result.getInt(1));
				else
					counts.append(result.getInt(0), result.getInt(1));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (result != null)
			result.close();
		return counts;
	}


	public void replaceUnits(ArrayList<Unit> units) {
		// The helper's returned handle is ignored, and the statement below runs on the `database`
		// field.
		getWritableDatabase();
		// All rows commit together. INSERT OR REPLACE upserts by id, so units missing from the
		// list stay in the table.
		database.beginTransaction();
		SQLiteStatement stmt = database
				.compileStatement(
						"INSERT OR REPLACE INTO units (id, unit, name_kr, name_en, name_ar) VALUES (?, ?, ?, ?, ?);");
		for (int i = 0; i < units.size(); ++i) {
			Unit unit = units.get(i);
			stmt.bindLong(1, unit.getId());
			// SQLiteStatement.bindString rejects null, so every Unit field bound here must be
			// non-null.
			stmt.bindString(2, unit.getUnit());
			stmt.bindString(3, unit.getNameKr());
			stmt.bindString(4, unit.getNameEn());
			stmt.bindString(5, unit.getNameAr());
			stmt.execute();
			stmt.clearBindings();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void replaceProducts(ArrayList<Product> products) {
		getWritableDatabase();
		// The table is emptied and its AUTOINCREMENT counter is reset before reinsertion. Both
		// steps run before the transaction starts.
		executeSql("DELETE FROM product_items");
		executeSql("DELETE FROM sqlite_sequence WHERE name = 'product_items';");
		database.beginTransaction();
		// There are 20 placeholders, bound in the listed column order. Columns not listed, such as
		// co_owner, take their table default.
		SQLiteStatement stmt = database.compileStatement("INSERT OR REPLACE INTO product_items (id, category_id, subcategory_id, name, name_kr, name_ar, price, package_number, description, barcode, picture, unit, unit_value, unit_type, package, desc_en, desc_ar, desc_kr, parent_id, sort) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		for (int i = 0; i < products.size(); i++) {
			Product product = products.get(i);
			// The fields bound without orEmpty (ids, package number, unit value, unit type and
			// package) must be non-null, because bindString rejects null.
			stmt.bindString(1, product.getId());
			stmt.bindString(2, product.getCatId());
			stmt.bindString(3, product.getSubId());
			stmt.bindString(4, orEmpty(product.getName()));
			stmt.bindString(5, orEmpty(product.getNameKr()));
			stmt.bindString(6, orEmpty(product.getNameAr()));
			stmt.bindString(7, orEmpty(product.getPrice()));
			stmt.bindString(8, product.getPackageNumber());
			stmt.bindString(9, orEmpty(product.getDescribe()));
			stmt.bindString(10, orEmpty(product.getBarcode()));
			stmt.bindString(11, orEmpty(product.getPicture()));
			stmt.bindString(12, orEmpty(product.getUnit()));
			stmt.bindString(13, product.getUnitValue());
			stmt.bindString(14, product.getUnitType());
			stmt.bindString(15, product.getPackageName());
			stmt.bindString(16, orEmpty(product.getDescriptionEn()));
			stmt.bindString(17, orEmpty(product.getDescriptionAr()));
			stmt.bindString(18, orEmpty(product.getDescriptionKr()));
			stmt.bindLong(19, product.getParentId());
			stmt.bindLong(20, product.getSortOrder());
			stmt.execute();
			stmt.clearBindings();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Maps null or "" to "", so bindString always gets a non-null value.
	 */
	private String orEmpty(String string) {
		return TextUtils.isEmpty(string) ? "" : string;
	}

	/**
	 * Opens the database first, and returns categories in category_order. Any failure returns the
	 * part read so far.
	 */
	public ArrayList<kDev.Zagron.Model.address.Category> getCategoryList() {
		openDatabase();
		ArrayList<kDev.Zagron.Model.address.Category> categories = new ArrayList<>();
		String nameColumn = getNameColumn();
		Cursor categoryCursor = null;
		try {
			categoryCursor = database.rawQuery("SELECT cat_id, " + nameColumn + ", picture FROM category_name ORDER BY category_order ASC", new String[]{});
			while (categoryCursor.moveToNext()) {
				categories.add(new kDev.Zagron.Model.address.Category(categoryCursor.getInt(0),
						categoryCursor.getString(1),
						categoryCursor.getString(2)));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (categoryCursor != null)
			categoryCursor.close();
		return categories;
	}

	/**
	 * Inserts a new cart row with the given quantity. Nothing here checks for an existing row for
	 * the same product.
	 */
	public void addOrderItem(int productId, int count) {
		database.beginTransaction();
		SQLiteStatement stmt = database.compileStatement("INSERT INTO order_items (item_id, number_of_order) VALUES (?, ?);");
		stmt.bindLong(1, productId);
		stmt.bindLong(2, count);
		stmt.execute();
		stmt.clearBindings();
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void updateOrderQuantity(int productId, int count, boolean overwrite) {
		database.beginTransaction();
		// By default the count is added to the stored quantity, and it can be negative. For
		// example, 3 plus 2 gives 5. Without overwrite a row is never deleted, even if its
		// quantity drops to 0 or below.
		String query = "UPDATE order_items SET number_of_order = number_of_order + " + count + " WHERE item_id = ?";
		if (overwrite) {
			// With overwrite the quantity is set directly, and a count of 0 or less deletes the
			// product's cart row instead.
			query = "UPDATE order_items SET number_of_order = " + count + " WHERE item_id = ?";
			if (count <= 0)
				query = "DELETE FROM order_items WHERE item_id = ?";
		}
		SQLiteStatement stmt = database.compileStatement(query);
		stmt.bindLong(1, productId);
		stmt.execute();
		stmt.clearBindings();
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Deletes every cart row for the product, whether there is one or several.
	 */
	public void removeOrderItem(int productId) {
		database.beginTransaction();
		String query = "DELETE FROM order_items WHERE item_id = ?";
		SQLiteStatement stmt = database.compileStatement(query);
		stmt.bindLong(1, productId);
		stmt.execute();
		stmt.clearBindings();
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void clearOrders() {
		// Empties the cart and resets its AUTOINCREMENT counter, so new rows get ids from 1 again.
		executeSql("DELETE FROM order_items");
		executeSql("DELETE FROM sqlite_sequence WHERE name = 'order_items';");
	}

	/**
	 * Synchronized on this instance. It serializes only the statements that go through this
	 * method.
	 */
	private synchronized void executeSql(String sql) {
		getWritableDatabase();
		database.execSQL(sql);
	}

	public void replaceCategories(ArrayList<Category> categories) {
		// Deletes all categories, then inserts the new list in one transaction.
		openDatabase();
		executeSql("DELETE FROM category_name");
		database.beginTransaction();
		SQLiteStatement stmt = database.compileStatement("INSERT INTO category_name (cat_id, name, name_kr, name_ar, picture, category_order) VALUES (?, ?, ?, ?, ?, ?);");
		for (int i = 0; i < categories.size(); i++) {
			Category category = categories.get(i);
			stmt.bindLong(1, category.getCatId());
			stmt.bindString(2, category.getName());
			stmt.bindString(3, category.getNameKr());
			stmt.bindString(4, category.getNameAr());
			stmt.bindString(5, category.getPicture());
			// The ordering text is parsed as a long. Non-numeric text throws a
			// NumberFormatException after the old rows have already been deleted.
			stmt.bindLong(6, Long.parseLong(category.getOrdering()));
			stmt.execute();
			stmt.clearBindings();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Fully replaces sub_category. Like the other writes, it runs on the already open `database`
	 * field.
	 */
	public void replaceSubCategories(ArrayList<SubCategory> categories) {
		executeSql("DELETE FROM sub_category");
		database.beginTransaction();
		SQLiteStatement stmt = database.compileStatement("INSERT INTO sub_category (sub_id, cat_id, name, name_kr, name_ar, sort) VALUES (?, ?, ?, ?, ?, ?);");
		for (int i = 0; i < categories.size(); i++) {
			SubCategory category = categories.get(i);
			stmt.bindLong(1, category.getSubId());
			stmt.bindLong(2, category.getCatId());
			stmt.bindString(3, category.getName());
			stmt.bindString(4, category.getNameKr());
			stmt.bindString(5, category.getNameAr());
			stmt.bindLong(6, category.getSortOrder());
			stmt.execute();
			stmt.clearBindings();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Reads the first three price rows in the order returned, with no ORDER BY. Any further rows
	 * are ignored. With fewer than three rows, the built-in defaults 3000, 5000 and 150000 are
	 * used.
	 */
	public double[] getDeliveryPrices() {
		double[] prices = new double[3];
		Cursor cursor = database.rawQuery("SELECT price FROM delivery_price", null);
		if (cursor.getCount() < 3) {
			cursor.close();
			prices[0] = 3000;
			prices[1] = 5000;
			prices[2] = 150000;
		} else {
			cursor.moveToNext();
			prices[0] = cursor.getDouble(0);
			cursor.moveToNext();
			prices[1] = cursor.getDouble(0);
			cursor.moveToNext();
			prices[2] = cursor.getDouble(0);
			cursor.close();
		}
		if (!useRawPrices) {
			// In converted mode each price is divided by the rate through AppUtils.divideByRate
			// and parsed back, so that method's result must be plain numeric text.
			prices[0] = Double.parseDouble(AppUtils.divideByRate(String.valueOf(prices[0])));
			prices[1] = Double.parseDouble(AppUtils.divideByRate(String.valueOf(prices[1])));
			prices[2] = Double.parseDouble(AppUtils.divideByRate(String.valueOf(prices[2])));
		}
		return prices;
	}

	/**
	 * Returns the stored text unconverted: the second price for a small cart and the first price
	 * otherwise. The third price is never returned here. Passing a null Boolean would throw on
	 * unboxing.
	 */
	public String getDeliveryPrice(Boolean isSmallCart) {
		String[] prices = new String[3];
		Cursor cursor = database.rawQuery("SELECT price FROM delivery_price", null);
		if (cursor.getCount() < 3) {
			cursor.close();
			prices[0] = "3000";
			prices[1] = "5000";
			prices[2] = "150000";
		} else {
			cursor.moveToNext();
			prices[0] = cursor.getString(0);
			cursor.moveToNext();
			prices[1] = cursor.getString(0);
			cursor.moveToNext();
			prices[2] = cursor.getString(0);
			cursor.close();
		}
		if (isSmallCart)
			return prices[1];
		else
			return prices[0];
	}

	public void saveDeliveryPrices(DeliveryPrice price) {
		// Cached rates are cleared before the prices are written.
		AppUtils.clearCachedRates();
		getWritableDatabase();
		database.beginTransaction();
		int[] ids = {1, 2, 3};
		String[] values = new String[3];
		values[0] = price.getFirstPrice();
		values[1] = price.getSecondPrice();
		values[2] = price.getThirdPrice();
		SQLiteStatement stmt = database.compileStatement("INSERT OR REPLACE INTO delivery_price (ID, price, type_delivery) VALUES (?, ? , ?)");
		for (int i = 0; i < values.length; i++) {
			// Upserts rows 1 to 3, with type_delivery set to the same number as text. A null value
			// leaves its row untouched; for example, a null second price writes only rows 1 and 3.
			if (values[i] != null) {
				stmt.bindLong(1, ids[i]);
				stmt.bindString(2, values[i]);
				stmt.bindString(3, String.valueOf(ids[i]));
				stmt.execute();
				stmt.clearBindings();
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/** Deletes all stored orders and their items **/
	public void clearTempOrders() {
		// Clears the order headers and items and resets both AUTOINCREMENT counters. The first
		// executeSql call opens nothing itself, so the field must already be open for the direct
		// execSQL calls below.
		executeSql("DELETE FROM tmp_ordered_id");
		executeSql("DELETE FROM tmp_ordered_item");
		database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'tmp_ordered_id';");
		database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'tmp_ordered_item';");
	}

	public void clearTempList() {
		// Clears every saved-list product row and restarts its id counter.
		executeSql("DELETE FROM tmp_my_list");
		database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'tmp_my_list';");
	}

	public void clearListNames() {
		// Clears all list names and restarts their id counter.
		executeSql("DELETE FROM list_names");
		executeSql("DELETE FROM sqlite_sequence WHERE name = 'list_names';");
	}

	public void saveListName(int id, String title) {
		getWritableDatabase();
		database.beginTransaction();
		// Upserts by list_id, so saving an existing id renames the list. A null title throws from
		// bindString.
		SQLiteStatement stmt = database.compileStatement("INSERT OR REPLACE INTO list_names (list_id, title) VALUES (?, ?);");
		stmt.bindLong(1, id);
		stmt.bindString(2, title);
		stmt.execute();
		stmt.clearBindings();
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void replaceListNames(ArrayList<IdTitle> names) {
		getWritableDatabase();
		// All names are deleted outside the transaction, and then the new set is inserted.
		database.execSQL("DELETE FROM list_names");
		database.beginTransaction();
		SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO list_names (list_id, title) VALUES (?, ?);");
		for (int i = 0; i < names.size(); i++) {
			IdTitle entry = names.get(i);
			// Entries with a null id or title are skipped. Ids are parsed as long, and non-numeric
			// ids throw a NumberFormatException.
			if (entry.getId() == null || entry.getTitle() == null)continue;
			long id = Long.parseLong(entry.getId());
			statement.bindLong(1, id);
			statement.bindString(2, entry.getTitle());
			statement.execute();
			statement.clearBindings();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public ArrayList<SelectableOption> getListNames() {
		ArrayList<SelectableOption> names = new ArrayList<>();
		// Lists with the highest id come first.
		Cursor cursor = database.rawQuery("SELECT list_id, title FROM list_names ORDER BY list_id DESC", null);
		while (cursor.moveToNext())names.add(new SelectableOption(cursor.getInt(0), cursor.getString(1)));
		cursor.close();
		return names;
	}

	/** Keys are "listId#title"; saves each list name and its product ids **/
	public void saveListItems(HashMap<String, ListProductUpdate> listItems) {
		if (listItems == null || listItems.size() <= 0) return;
		database.beginTransaction();
		SQLiteStatement stmt = database.compileStatement("INSERT INTO tmp_my_list (list_id, product_id) VALUES (?, ?);");
		Iterator<String> iterator = listItems.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// The part before the first '#' is the list id and the part after it is the title; a
			// title that itself contains '#' is cut at that point. A key without '#' throws an
			// ArrayIndexOutOfBoundsException.
			String[] splitKey = key.split("#");
			int listId = Integer.valueOf(splitKey[0]);
			// saveListName opens its own transaction inside the outer one. Android nests it, so
			// its write commits only when the outer transaction does.
			saveListName(listId, splitKey[1]);
			ListProductUpdate value = listItems.get(key);
			// A null value still saves the list name but adds no products.
			if (value == null)continue;
			ArrayList<Integer> products = value.getProductIds();
			// Product rows are appended with a plain INSERT. Nothing here deletes the list's
			// earlier rows.
			for (int i = 0; i < products.size(); i++) {
				int productId = products.get(i);
				stmt.bindLong(1, listId);
				stmt.bindLong(2, productId);
				stmt.execute();
				stmt.clearBindings();
			}
			Cursor cursor = database.rawQuery("select * from tmp_my_list", null);
			for (int j = 0; j < cursor.getCount(); j++) {
				cursor.moveToNext();
				for (int m = 0; m < cursor.getColumnCount(); m++) {
				}
			}
			cursor.close();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Builds one header ListEntry per non-empty list, holding its products as children. Each
	 * section is keyed by the number of product rows read before it. For example, list A with 2
	 * products and list B with 1 give keys 0 and 2.
	 */
	public SparseArray<ListEntry> getListsWithProducts() {
		SparseArray<ListEntry> sections = new SparseArray<ListEntry>();
		Cursor cursor = database.rawQuery("SELECT list_id, title FROM list_names", null);
		String[] listTitles = new String[cursor.getCount()];
		int[] listIds = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			listIds[i] = cursor.getInt(0);
			listTitles[i] = cursor.getString(1);
			i++;
		}
		cursor.close();
		if (listTitles.length == 0)return sections;
		int k = 0;
		int sectionIndex = 0;
		ListEntry section = null;
		for (int j = 0; j < listTitles.length; j++) {
			Cursor innerCursor = database.rawQuery("SELECT product_id FROM tmp_my_list WHERE list_id = " + listIds[j], null);
			int listId = listIds[j];
			// The first header is created only while no product row has been read yet, so it is
			// keyed at 0.
			if (k == 0) {
				section = new ListEntry();
				section.setListId(listId);
				section.setLabel(listTitles[j]);
				section.markAsHeader();
				String title = "#".concat(String.valueOf(listId));
				section.setTag(title);
				sections.put(k, section);
				sectionIndex = k;
			}
			// An empty first list removes the header just stored at key 0. For a later empty list,
			// no key k exists yet, so nothing changes and it gets no section.
			if (innerCursor.getCount() == 0) {
				sections.remove(k);
			} else {
				while (innerCursor.moveToNext()) {
					int productId = innerCursor.getInt(0);
					String[] summary = getProductSummary(productId);
					ListEntry item = new ListEntry(productId, summary[0], summary[1], summary[2]);
					// Rows of the current list are added to its section. The first row of a
					// different list starts a new section, keyed at the current row count k.
					if (listId == section.getListId()) {
						// Products whose summary has no name or no price, including ids that no
						// longer match a product, still advance k but are not added as children.
						if (!TextUtils.isEmpty(summary[0]) && !TextUtils.isEmpty(summary[1])) {
							// A child tag is "listId#productId"; the header tag is "#listId".
							String tag = String.valueOf(listId).concat("#").concat(String.valueOf(item.getProductId()));
							section.addChild(item, tag);
						}
					} else {
						section = new ListEntry();
						section.setListId(listId);
						section.setLabel(listTitles[j]);
						section.markAsHeader();
						String title = "#".concat(String.valueOf(listId));
						section.setTag(title);
						if (!TextUtils.isEmpty(summary[0]) && !TextUtils.isEmpty(summary[1])) {
							String tag = String.valueOf(listId).concat("#").concat(String.valueOf(item.getProductId()));
							section.addChild(item, tag);
						}
						sections.put(k, section);
						sectionIndex = k;
					}
					sections.put(sectionIndex, section);
					k++;
				}
			}
			innerCursor.close();
		}
		return sections;
	}

	public void removeListProduct(int listId, int productId) {
		getWritableDatabase();
		database.beginTransaction();
		// Removes only that one list and product pair.
		SQLiteStatement statement = database.compileStatement("DELETE FROM tmp_my_list WHERE list_id = ? AND product_id = ?");
		statement.bindLong(1, listId);
		statement.bindLong(2, productId);
		statement.execute();
		statement.clearBindings();
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void deleteList(int listId) {
		getWritableDatabase();
		database.beginTransaction();
		// Deletes only the list_names row. Its tmp_my_list rows remain, but getListsWithProducts
		// starts from list_names, so they are not shown.
		SQLiteStatement statement = database.compileStatement("DELETE FROM list_names WHERE list_id = ?");
		statement.bindLong(1, listId);
		statement.execute();
		statement.clearBindings();
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public long insertTempOrder(int orderId, String dateOrdered, String subtotal,
								int isPaid, int status, String exchangeRate, String deliveryPrice) {
		getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("date_ordered", dateOrdered);
		values.put("subtotal", subtotal);
		values.put("is_paid", isPaid);
		values.put("status", status);
		values.put("usd_to_iqd", exchangeRate);
		values.put("delivery_fee", deliveryPrice);
		// Returns the new row id, or -1 if SQLiteDatabase.insert fails. The exchange rate is
		// stored in usd_to_iqd and the delivery price in delivery_fee.
		return database.insert("tmp_ordered_id", null, values);
	}

	public void insertTempOrderItems(long order_id, ArrayList<OrderItem> orderedItems) {
		database.beginTransaction();
		// getOrderReport joins tmp_ordered_item.tmp_ordered_id to tmp_ordered_id.order_id, so the
		// value bound here must match the order_id stored by insertTempOrder.
		SQLiteStatement stmt = database.compileStatement("INSERT INTO tmp_ordered_item (tmp_ordered_id, product_id, name, price, picture, numbers) VALUES (?, ?, ?, ?, ?, ?);");
		for (OrderItem item : orderedItems) {
			stmt.bindLong(1, order_id);
			stmt.bindLong(2, item.getId());
			// Name, price and picture go through bindString, so each one must be non-null.
			stmt.bindString(3, item.getName());
			stmt.bindString(4, item.getPrice());
			stmt.bindString(5, item.getPicture());
			stmt.bindLong(6, item.getNumbers());
			stmt.execute();
			stmt.clearBindings();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public String[] getOrderDateRange(boolean withTime) {
		// MIN and MAX over dates normalized to "YYYY-MM-DD HH:MM:SS" give the earliest and latest
		// order. With no orders, each returns NULL.
		Cursor cursorMin = database.rawQuery("SELECT MIN(strftime(\"%Y-%m-%d %H:%M:%S\", date_ordered)) as date_ordered FROM tmp_ordered_id " +
				"Order BY strftime(\"%m-%Y\", date_ordered) limit 1", null);
		String[] dates = new String[2];
		cursorMin.moveToNext();
		dates[0] = cursorMin.getString(0);
		cursorMin.close();
		Cursor cursorMax = database.rawQuery("SELECT MAX(strftime(\"%Y-%m-%d %H:%M:%S\", date_ordered)) as date_ordered FROM tmp_ordered_id " +
				"Order BY strftime(\"%m-%Y\", date_ordered) limit 1", null);
		cursorMax.moveToNext();
		dates[1] = cursorMax.getString(0);
		cursorMax.close();
		// A null value or one shorter than 10 characters is replaced by a fixed fallback day, from
		// its first to its last second.
		if (dates[0] == null || dates[0].length() < 10)
			dates[0] = "2018-11-01 00:00:00";
		if (dates[1] == null || dates[1].length() < 10)
			dates[1] = "2018-11-01 23:59:59";
		// Without time, each value is cut to its first 10 characters, the date part.
		if (!withTime) {
			dates[0] = dates[0].substring(0, 10);
			dates[1] = dates[1].substring(0, 10);
		}
		return dates;
	}

	/**
	 * Turns a YYYY-MM-DD day into its first or last second, so the string comparisons in
	 * getOrderReport cover whole days inclusively.
	 */
	private String withTimeSuffix(boolean start, String date) {
		String suffix = " 00:00:00";
		if (!start)
			suffix = " 23:59:59";
		return date + suffix;
	}

	/**
	 * Groups joined item rows into one CartEntry per order. Rows arrive newest order id first.
	 * Each entry is keyed by the row index of its first item row. On each entry the exchange rate holds
	 * usd_to_iqd, the delivery fee holds delivery_fee and the price holds the running sum of item
	 * totals.
	 */
	public SparseArray<CartEntry> getOrderReport(boolean useCustomDate, String dateFrom, String dateTo, boolean onlyPaid) {
		// Custom dates are widened to full days. Otherwise the range spans every stored order.
		if (useCustomDate) {
			dateFrom = withTimeSuffix(true, dateFrom);
			dateTo = withTimeSuffix(false, dateTo);
		} else {
			String[] dates = getOrderDateRange(true);
			dateFrom = dates[0];
			dateTo = dates[1];
		}
		SparseArray<CartEntry> reports = new SparseArray<>();
		String query;
		// Both queries pick order ids in the date range; the paid-only one also requires is_paid =
		// '1'. Rows are sorted by order id, highest first, so each order's item rows arrive
		// together. The date bounds are compared as text, which works because the format is
		// zero-padded.
		if (onlyPaid)
			query = "SELECT tmp_ordered_item.tmp_ordered_id, product_id, name, price, picture, numbers, "
					.concat("tmp_ordered_id.date_ordered, tmp_ordered_id.status, tmp_ordered_id.is_paid, tmp_ordered_id.usd_to_iqd, ")
					.concat("tmp_ordered_id.delivery_fee  FROM tmp_ordered_item JOIN ")
					.concat("tmp_ordered_id ON tmp_ordered_id.order_id = tmp_ordered_id WHERE tmp_ordered_id IN (SELECT order_id ")
					.concat("FROM tmp_ordered_id WHERE tmp_ordered_id.is_paid =  '1'  And date_ordered >= ?")
					.concat(" AND date_ordered <= ? ) ")
					.concat("ORDER BY tmp_ordered_id DESC");
		else
			query = "SELECT tmp_ordered_item.tmp_ordered_id, product_id, name, price, picture, numbers, "
					.concat("tmp_ordered_id.date_ordered, tmp_ordered_id.status, tmp_ordered_id.is_paid, tmp_ordered_id.usd_to_iqd, ")
					.concat("tmp_ordered_id.delivery_fee  FROM tmp_ordered_item JOIN ")
					.concat("tmp_ordered_id ON tmp_ordered_id.order_id = tmp_ordered_id WHERE tmp_ordered_id IN ")
					.concat("(SELECT order_id FROM tmp_ordered_id WHERE date_ordered >= ?")
					.concat(" AND date_ordered <= ? ) ").concat("ORDER BY tmp_ordered_id DESC");
		CartEntry order = null;
		Cursor cursor = database.rawQuery(query, new String[] {dateFrom, dateTo});
		BigDecimal total = new BigDecimal(0);
		// counter is the row index, itemCount the quantity sum of the current order, orderKey its key
		int counter = 0, itemCount = 0, orderKey = 0;
		while (cursor.moveToNext()) {
			int orderId = cursor.getInt(0);
			// The first row creates the first entry at key 0.
			if (counter == 0) {
				order = new CartEntry();
				order.setOrderId(orderId);
				order.setDate(cursor.getString(6));
				order.setStatus(cursor.getInt(7));
				order.setPaid(cursor.getInt(8));
				order.setExchangeRate(cursor.getString(9));
				order.setDeliveryFee(cursor.getString(10));
				reports.put(counter, order);
				orderKey = counter;
			}
			String price = cursor.getString(3);
			// Raw mode only formats the stored price. Converted mode divides it by the order's
			// rate first.
			if (useRawPrices)
				price = AppUtils.formatPrice(price);
			else
				price = AppUtils.formatPrice(AppUtils.divideValues(price, order.getExchangeRate()));
			OrderItem item = new OrderItem(cursor.getInt(1), cursor.getString(2).trim(), price, cursor.getString(4), cursor.getInt(5));
			// Stored status is 1-based: status 1 maps to the first OrderStatus constant. A value
			// of 0 or above the constant count throws.
			OrderItem.OrderStatus status = OrderItem.OrderStatus.values()[cursor.getInt(7) - 1];
			item.setStatus(status);
			// A row of the current order adds its quantity and line total. A new order id starts a
			// fresh entry keyed by this row's index. For example, order 9 with 2 rows then order 7
			// with 1 row give keys 0 and 2.
			if (orderId == order.getOrderId()) {
				itemCount += item.getNumbers();
				order.addOption(item, "#".concat(String.valueOf(orderId)));
				BigDecimal productTotal = computeTotal(item, order.getExchangeRate());
				String totalText = productTotal.toString();
				if (!useRawPrices)
					totalText = AppUtils.formatPrice(totalText);
				item.setSubtotal(totalText);
				// Running sum: the order's stored price plus this line's total. For example, lines
				// of 1500×2 and 1000×1 end at 4000.
				total = productTotal.add(new BigDecimal(order.getPrice()));
				order.setItemCount(itemCount);
				order.setPrice(total.toString());
			} else {
				itemCount = item.getNumbers();
				order = new CartEntry();
				order.setOrderId(orderId);
				order.setDate(cursor.getString(6));
				order.setStatus(cursor.getInt(7));
				order.setPaid(cursor.getInt(8));
				order.setExchangeRate(cursor.getString(9));
				order.setDeliveryFee(cursor.getString(10));
				BigDecimal productTotal = computeTotal(item, order.getExchangeRate());
				String totalText = productTotal.toString();
				if (!useRawPrices)
					totalText = AppUtils.formatPrice(totalText);
				item.setSubtotal(totalText);
				total = productTotal.add(new BigDecimal(order.getPrice()));
				order.setItemCount(itemCount);
				order.setPrice(total.toString());
				order.addOption(item, "#".concat(String.valueOf(orderId)));
				orderKey = counter;
			}
			// Puts the same entry object again under its key, so the map keeps holding the latest
			// version of it.
			reports.put(orderKey, order);
			counter++;
		}
		for (int i = 0; i < reports.size(); i++) {
			order = reports.valueAt(i);
			String price = order.getPrice();
			// The Double round trip normalizes the BigDecimal text before formatting; for example,
			// "4000" becomes "4000.0".
			price = Double.valueOf(price).toString();
			price = AppUtils.formatPrice(price);
			order.setPrice(price);
			// Missing delivery fees default to "0" and missing rates to "1200", and this happens
			// only after all rows are summed.
			if (TextUtils.isEmpty(order.getDeliveryFee()))
				order.setDeliveryFee("0");
			if (TextUtils.isEmpty(order.getExchangeRate()))
				order.setExchangeRate("1200");
			if (useRawPrices) {
				price = AppUtils.formatPrice(order.getDeliveryFee());
				order.setDeliveryFee(price);
			} else {
				price = AppUtils.divideValues(order.getDeliveryFee(), order.getExchangeRate());
				price = AppUtils.formatPrice(price);
				order.setDeliveryFee(price);
			}
			for (int j = 0; j < order.getOptionCount(); j++) {
				String itemPrice = order.getOption(j).getPrice();
				String itemTotal = order.getOption(j).getSubtotal();
				// "$", "IQD" and commas are stripped so each item price and subtotal is
				// reformatted from plain digits.
				itemPrice = itemPrice.replace("$", "").replace("IQD", "").replace(",", "");
				itemTotal = itemTotal.replace("$", "").replace("IQD", "").replace(",", "");
				price = AppUtils.formatPrice(itemPrice);
				order.getOption(j).setPrice(price);
				price = AppUtils.formatPrice(itemTotal);
				order.getOption(j).setSubtotal(price);
			}
		}
		cursor.close();
		return reports;
	}

	/**
	 * Deletes all banners outside the transaction, then inserts the new set. Null text fields are
	 * stored as "".
	 */
	public void replaceBanners(ArrayList<Banner> banners) {
		getWritableDatabase();
		database.execSQL("DELETE FROM banner_adv");
		database.beginTransaction();
		SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO banner_adv (id, title, image, link, sort) VALUES (?, ?, ?, ?, ?);");
		for (int i = 0; i < banners.size(); i++) {
			Banner banner = banners.get(i);
			statement.bindLong(1, banner.getId());
			statement.bindString(2, orEmpty(banner.getTitle()));
			statement.bindString(3, orEmpty(banner.getImage()));
			statement.bindString(4, orEmpty(banner.getLink()));
			statement.bindLong(5, banner.getSort());
			statement.execute();
			statement.clearBindings();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public ArrayList<Banner> getBanners() {
		openDatabase();
		ArrayList<Banner> banners = new ArrayList<>();
		// SELECT * is read by position, so banner_adv's columns must be id, title, image, link and
		// sort, in that order.
		Cursor cursor = database.rawQuery("SELECT * FROM banner_adv ORDER BY `sort`", new String[] {});
		while (cursor.moveToNext()) {
			Banner banner = new Banner(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getInt(4));
			banners.add(banner);
		}
		cursor.close();
		return banners;
	}

	/**
	 * this method is used by report to calculate an item's total (price * count)
	 *
	 * @param product      ordered item
	 * @param exchangeRate exchange rate of the order
	 * @return item total
	 */
	private BigDecimal computeTotal(OrderItem product, String exchangeRate) {
		BigDecimal total = new BigDecimal(0);
		BigDecimal itemCount = new BigDecimal(product.getNumbers());
		// Commas, "us" and "$" are stripped before parsing; for example, "1,500" with count 3
		// gives 4500. In raw mode unparsable text throws a NumberFormatException, while converted
		// mode counts it as 0.
		String priceText = product.getPrice().replace(",", "").replace("us", "").replace("$", "");
		if (useRawPrices) {
			total = total.add(new BigDecimal(priceText).multiply(itemCount));
		} else {
			BigDecimal price;
			try {
				price = new BigDecimal(priceText);
			} catch (Exception e) {
				price = new BigDecimal(0);
			}
			total = total.add(price.multiply(itemCount));
		}
		return total;
	}

	int getLastUpdate() {
		// Falls back to the built-in default when no settings row with id 1 exists or the query
		// throws.
		int sinceDate = 1512322899;// default when no setting is stored
		try {
			Cursor cursor = database.rawQuery("SELECT last_update FROM settings WHERE ID = 1", null);
			cursor.moveToNext();
			if (cursor.getCount() != 0)sinceDate = cursor.getInt(0);
			cursor.close();
		} catch (Exception ignored) {
		}
		return sinceDate;
	}

	void setLastUpdate(int time) {
		// This only updates settings row 1. If that row is missing nothing is written, and
		// getLastUpdate keeps returning its default.
		database.beginTransaction();
		SQLiteStatement stmt = database
				.compileStatement("UPDATE settings SET last_update = ? WHERE id = 1");
		stmt.bindLong(1, time);
		stmt.execute();
		stmt.clearBindings();
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	private synchronized void deleteDatabaseFile() {
		File file = new File(databasePath);
		// SQLiteDatabase.deleteDatabase also removes the file's journal, WAL and shared-memory
		// companions.
		SQLiteDatabase.deleteDatabase(file);
	}

	/**
	 * closes the connection to the database if it is open
	 */
	public void closeDatabase() {
		// Close errors are swallowed. After a close, isOpen is false, so the next openDatabase
		// call reopens the file.
		try {
			if (database != null && database.isOpen())
				database.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Left empty, because tables come from the copied asset file and not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Left empty, because upgrades are handled by ensureDatabase's stored version, not by the
	 * helper's version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
