CREATE TABLE Settings (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE History (id INTEGER PRIMARY KEY AUTOINCREMENT, LabelNo TEXT, LastCheckDate TEXT);
CREATE TABLE PickupRegions (franchisename TEXT, franchisecode TEXT, CountryCode TEXT);
