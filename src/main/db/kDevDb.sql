-- Schema of assets/kDevDb.sqlite (AppDatabase copies it on first run; onCreate is empty).
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE units (id INTEGER PRIMARY KEY, unit TEXT, name_en TEXT, name_kr TEXT, name_ar TEXT);
CREATE TABLE product_items (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, subcategory_id INTEGER,
  name TEXT, name_kr TEXT, name_ar TEXT, price TEXT, package_number INTEGER, description TEXT, barcode TEXT, picture TEXT,
  unit TEXT, unit_value TEXT, unit_type INTEGER, package INTEGER, desc_en TEXT, desc_ar TEXT, desc_kr TEXT,
  parent_id INTEGER NOT NULL DEFAULT 0, sort INTEGER DEFAULT 0, co_owner INTEGER DEFAULT 0);
CREATE TABLE category_name (cat_id INTEGER, name TEXT, name_kr TEXT, name_ar TEXT, picture TEXT, category_order INTEGER);
CREATE TABLE sub_category (sub_id INTEGER, cat_id INTEGER, name TEXT, name_kr TEXT, name_ar TEXT, sort INTEGER);
CREATE TABLE order_items (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER NOT NULL, number_of_order INTEGER NOT NULL DEFAULT 1);
CREATE TABLE delivery_price (ID INTEGER PRIMARY KEY, price TEXT, type_delivery TEXT);
CREATE TABLE list_names (list_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT);
CREATE TABLE tmp_my_list (id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, product_id INTEGER);
CREATE TABLE tmp_ordered_id (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER, date_ordered TEXT,
  subtotal TEXT, is_paid INTEGER, status INTEGER, usd_to_iqd TEXT, delivery_fee TEXT);
CREATE TABLE tmp_ordered_item (id INTEGER PRIMARY KEY AUTOINCREMENT, tmp_ordered_id INTEGER, product_id INTEGER,
  name TEXT NOT NULL DEFAULT '', price TEXT, picture TEXT, numbers INTEGER);
CREATE TABLE banner_adv (id INTEGER PRIMARY KEY, title TEXT, image TEXT, link TEXT, sort INTEGER);
CREATE TABLE settings (ID INTEGER PRIMARY KEY, last_update INTEGER);
INSERT INTO settings VALUES (1, 1512322899);
