-- Sample city content for the stand-in main expansion file: a small Munich.
-- stubs/obb/build-obb.sh turns this file into jitt.db (python3's sqlite3) inside the main OBB,
-- where pt.jalsavo.jitt.db.DataManager reads it. Texts are per language; "en" is the fallback.
-- open_hours: "day,from,to" entries separated by ";", day mon..sun, from/to in minutes since midnight.
-- inside_version: id of the exterior POI that this interior belongs to (0 = none).
-- inside: id of the POI that this level-2 POI lies in (0 = none).

CREATE TABLE city (id INTEGER PRIMARY KEY, lat REAL, lon REAL);
CREATE TABLE city_text (city_id INTEGER, language TEXT, name TEXT);
CREATE TABLE poi (id INTEGER PRIMARY KEY, city_id INTEGER, lat REAL, lon REAL, category INTEGER,
  priority INTEGER, visit_time INTEGER, level INTEGER, inside INTEGER, inside_version INTEGER,
  zone INTEGER, image TEXT, image_credits TEXT, open_hours TEXT);
CREATE TABLE poi_text (poi_id INTEGER, language TEXT, name TEXT, teaser TEXT, description TEXT);
CREATE TABLE snippet (id INTEGER PRIMARY KEY, listen_at_poi INTEGER, priority INTEGER, type TEXT);
CREATE TABLE snippet_text (snippet_id INTEGER, language TEXT, name TEXT, description TEXT);
CREATE TABLE transport_service (id INTEGER PRIMARY KEY, city_id INTEGER, name TEXT);
CREATE TABLE station (id INTEGER PRIMARY KEY, service_id INTEGER, name TEXT, lat REAL, lon REAL);
CREATE TABLE track (id INTEGER PRIMARY KEY, service_id INTEGER, line INTEGER, station_origin INTEGER,
  station_destination INTEGER);

INSERT INTO city VALUES (1, 48.137154, 11.576124);
INSERT INTO city_text VALUES (1, 'en', 'Munich');
INSERT INTO city_text VALUES (1, 'zh-hans', '慕尼黑');
INSERT INTO city_text VALUES (1, 'zh-hant', '慕尼黑');

INSERT INTO poi VALUES (1, 1, 48.137154, 11.575490, 1, 10, 20, 1, 0, 0, 1, 'marienplatz.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (2, 1, 48.137670, 11.575820, 1, 8, 20, 1, 0, 0, 1, 'neues_rathaus.png', 'Placeholder image', 'mon,600,1020;tue,600,1020;wed,600,1020;thu,600,1020;fri,600,1020;sat,600,1020;sun,600,1020');
INSERT INTO poi VALUES (3, 1, 48.138631, 11.573460, 1, 9, 25, 1, 0, 0, 1, 'frauenkirche.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (4, 1, 48.135125, 11.576150, 1, 7, 30, 1, 0, 0, 1, 'viktualienmarkt.png', 'Placeholder image', 'mon,480,1200;tue,480,1200;wed,480,1200;thu,480,1200;fri,480,1200;sat,480,1200');
INSERT INTO poi VALUES (5, 1, 48.136390, 11.575580, 1, 6, 20, 1, 0, 0, 1, 'peterskirche.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (6, 1, 48.137600, 11.579700, 1, 7, 30, 1, 0, 0, 1, 'hofbraeuhaus.png', 'Placeholder image', 'mon,540,1440;tue,540,1440;wed,540,1440;thu,540,1440;fri,540,1440;sat,540,1440;sun,540,1440');
INSERT INTO poi VALUES (7, 1, 48.141400, 11.578000, 1, 8, 15, 1, 0, 0, 1, 'residenz.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (8, 1, 48.140750, 11.578550, 1, 7, 45, 1, 0, 7, 1, 'residenz_museum.png', 'Placeholder image', 'mon,540,1080;tue,540,1080;wed,540,1080;thu,540,1080;fri,540,1080;sat,540,1080;sun,540,1080');
INSERT INTO poi VALUES (9, 1, 48.140850, 11.579050, 1, 6, 15, 2, 8, 0, 1, 'antiquarium.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (10, 1, 48.141700, 11.577300, 1, 5, 15, 1, 0, 0, 1, 'feldherrnhalle.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (11, 1, 48.142200, 11.576800, 1, 5, 20, 1, 0, 0, 1, 'theatinerkirche.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (12, 1, 48.143000, 11.579900, 1, 4, 20, 1, 0, 0, 1, 'hofgarten.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (13, 1, 48.152700, 11.592000, 1, 6, 30, 1, 0, 0, 2, 'chinesischer_turm.png', 'Placeholder image', NULL);
INSERT INTO poi VALUES (14, 1, 48.129900, 11.583400, 1, 7, 60, 1, 0, 0, 2, 'deutsches_museum.png', 'Placeholder image', 'mon,540,1020;tue,540,1020;wed,540,1020;thu,540,1020;fri,540,1020;sat,540,1020;sun,540,1020');
INSERT INTO poi VALUES (15, 1, 48.174400, 11.553700, 1, 6, 45, 1, 0, 0, 3, 'olympiapark.png', 'Placeholder image', NULL);

INSERT INTO poi_text VALUES (1, 'en', 'Marienplatz', 'The heart of the old town', 'Munich''s central square since 1158, named after the Column of Mary at its centre.');
INSERT INTO poi_text VALUES (2, 'en', 'New Town Hall', 'Neo-Gothic town hall with the Glockenspiel', 'Built 1867-1908; its Glockenspiel plays at 11 and 12 o''clock, and at 5 pm in summer.');
INSERT INTO poi_text VALUES (3, 'en', 'Frauenkirche', 'The cathedral with the twin domed towers', 'The late-Gothic Cathedral of Our Lady, finished in 1488; its towers mark the skyline.');
INSERT INTO poi_text VALUES (4, 'en', 'Viktualienmarkt', 'Food market since 1807', 'Stalls of fruit, cheese and flowers around a maypole and a beer garden.');
INSERT INTO poi_text VALUES (5, 'en', 'St. Peter''s Church', 'The oldest parish church, "Alter Peter"', 'Its tower gives the best view over Marienplatz.');
INSERT INTO poi_text VALUES (6, 'en', 'Hofbräuhaus', 'The famous beer hall', 'Founded in 1589 as the brewery of the Bavarian dukes.');
INSERT INTO poi_text VALUES (7, 'en', 'Residenz', 'Palace of the Bavarian rulers', 'The largest city palace in Germany, seat of the Wittelsbach family until 1918.');
INSERT INTO poi_text VALUES (8, 'en', 'Residenz Museum', 'The palace rooms inside the Residenz', 'Over 130 rooms of the palace, open as a museum.');
INSERT INTO poi_text VALUES (9, 'en', 'Antiquarium', 'The Renaissance hall of the Residenz', 'A vaulted hall of 1568-1571 built for the dukes'' collection of antiquities.');
INSERT INTO poi_text VALUES (10, 'en', 'Feldherrnhalle', 'The Field Marshals'' Hall on Odeonsplatz', 'A loggia of 1841-1844 modelled on the Loggia dei Lanzi in Florence.');
INSERT INTO poi_text VALUES (11, 'en', 'Theatine Church', 'Yellow Italian Baroque church', 'Built from 1663 for the birth of the heir Max Emanuel.');
INSERT INTO poi_text VALUES (12, 'en', 'Hofgarten', 'The court garden with the Diana Temple', 'A Renaissance garden laid out in 1613-1617 north of the Residenz.');
INSERT INTO poi_text VALUES (13, 'en', 'Chinese Tower', 'Pagoda and beer garden in the English Garden', 'A wooden tower of 1790 in one of the largest city parks in the world.');
INSERT INTO poi_text VALUES (14, 'en', 'Deutsches Museum', 'Museum of science and technology', 'One of the largest museums of its kind, on an island in the Isar.');
INSERT INTO poi_text VALUES (15, 'en', 'Olympic Park', 'Park of the 1972 Olympic Games', 'The tent roofs and the Olympic Tower, north of the centre.');

INSERT INTO poi_text VALUES (1, 'zh-hans', '玛利亚广场', '老城的中心', '自1158年以来慕尼黑的中心广场。');
INSERT INTO poi_text VALUES (2, 'zh-hans', '新市政厅', '新哥特式市政厅和钟琴', '建于1867至1908年。');
INSERT INTO poi_text VALUES (3, 'zh-hans', '圣母教堂', '有两座圆顶塔楼的大教堂', '晚期哥特式大教堂，建成于1488年。');
INSERT INTO poi_text VALUES (4, 'zh-hans', '谷物市场', '自1807年的食品市场', '水果、奶酪和鲜花摊位。');
INSERT INTO poi_text VALUES (5, 'zh-hans', '圣彼得教堂', '最古老的教区教堂', '塔楼上可以俯瞰玛利亚广场。');
INSERT INTO poi_text VALUES (6, 'zh-hans', '皇家啤酒屋', '著名的啤酒馆', '建于1589年。');
INSERT INTO poi_text VALUES (7, 'zh-hans', '慕尼黑王宫', '巴伐利亚统治者的宫殿', '德国最大的城市宫殿。');
INSERT INTO poi_text VALUES (8, 'zh-hans', '王宫博物馆', '王宫内的宫殿房间', '一百三十多个房间。');
INSERT INTO poi_text VALUES (9, 'zh-hans', '古物陈列馆', '王宫的文艺复兴大厅', '建于1568至1571年。');
INSERT INTO poi_text VALUES (10, 'zh-hans', '统帅堂', '音乐厅广场上的凉廊', '建于1841至1844年。');
INSERT INTO poi_text VALUES (11, 'zh-hans', '德亚提纳教堂', '黄色的意大利巴洛克教堂', '始建于1663年。');
INSERT INTO poi_text VALUES (12, 'zh-hans', '宫廷花园', '有狄安娜神殿的花园', '建于1613至1617年。');
INSERT INTO poi_text VALUES (13, 'zh-hans', '中国塔', '英国花园里的宝塔和啤酒花园', '建于1790年的木塔。');
INSERT INTO poi_text VALUES (14, 'zh-hans', '德意志博物馆', '科学技术博物馆', '位于伊萨尔河的小岛上。');
INSERT INTO poi_text VALUES (15, 'zh-hans', '奥林匹克公园', '1972年奥运会公园', '帐篷屋顶和奥林匹克塔。');

INSERT INTO snippet VALUES (1, 1, 5, 'snippet');
INSERT INTO snippet VALUES (2, 3, 4, 'snippet');
INSERT INTO snippet VALUES (3, 6, 3, 'snippet');
INSERT INTO snippet_text VALUES (1, 'en', 'The Glockenspiel', 'Its 43 bells and 32 figures retell a royal wedding of 1568.');
INSERT INTO snippet_text VALUES (2, 'en', 'The Devil''s Footstep', 'A footprint in the floor of the Frauenkirche, tied to a legend about its windows.');
INSERT INTO snippet_text VALUES (3, 'en', 'Beer in Munich', 'Six Munich breweries may serve at the Oktoberfest.');
INSERT INTO snippet_text VALUES (1, 'zh-hans', '钟琴', '43个钟和32个人偶。');
INSERT INTO snippet_text VALUES (2, 'zh-hans', '魔鬼的脚印', '圣母教堂地上的脚印。');
INSERT INTO snippet_text VALUES (3, 'zh-hans', '慕尼黑的啤酒', '六家慕尼黑啤酒厂。');

INSERT INTO transport_service VALUES (1, 1, 'U-Bahn');
INSERT INTO station VALUES (1, 1, 'Goetheplatz', 48.129200, 11.557400);
INSERT INTO station VALUES (2, 1, 'Sendlinger Tor', 48.133800, 11.566700);
INSERT INTO station VALUES (3, 1, 'Marienplatz', 48.137300, 11.575500);
INSERT INTO station VALUES (4, 1, 'Odeonsplatz', 48.142500, 11.577300);
INSERT INTO station VALUES (5, 1, 'Universität', 48.150000, 11.580900);
INSERT INTO station VALUES (6, 1, 'Giselastraße', 48.156500, 11.584000);
INSERT INTO station VALUES (7, 1, 'Münchner Freiheit', 48.162000, 11.586600);
INSERT INTO station VALUES (8, 1, 'Bonner Platz', 48.166800, 11.578000);
INSERT INTO station VALUES (9, 1, 'Scheidplatz', 48.170700, 11.570800);
INSERT INTO station VALUES (10, 1, 'Petuelring', 48.176100, 11.569300);
INSERT INTO station VALUES (11, 1, 'Olympiazentrum', 48.179700, 11.554600);
INSERT INTO station VALUES (12, 1, 'Hauptbahnhof', 48.140000, 11.558600);
INSERT INTO station VALUES (13, 1, 'Karlsplatz (Stachus)', 48.139500, 11.565400);
INSERT INTO station VALUES (14, 1, 'Lehel', 48.137700, 11.586800);
INSERT INTO station VALUES (15, 1, 'Fraunhoferstraße', 48.130700, 11.575500);
-- U3
INSERT INTO track VALUES (1, 1, 3, 1, 2);
INSERT INTO track VALUES (2, 1, 3, 2, 3);
INSERT INTO track VALUES (3, 1, 3, 3, 4);
INSERT INTO track VALUES (4, 1, 3, 4, 5);
INSERT INTO track VALUES (5, 1, 3, 5, 6);
INSERT INTO track VALUES (6, 1, 3, 6, 7);
INSERT INTO track VALUES (7, 1, 3, 7, 8);
INSERT INTO track VALUES (8, 1, 3, 8, 9);
INSERT INTO track VALUES (9, 1, 3, 9, 10);
INSERT INTO track VALUES (10, 1, 3, 10, 11);
-- U6
INSERT INTO track VALUES (11, 1, 6, 1, 2);
INSERT INTO track VALUES (12, 1, 6, 2, 3);
INSERT INTO track VALUES (13, 1, 6, 3, 4);
INSERT INTO track VALUES (14, 1, 6, 4, 5);
INSERT INTO track VALUES (15, 1, 6, 5, 6);
INSERT INTO track VALUES (16, 1, 6, 6, 7);
-- U5
INSERT INTO track VALUES (17, 1, 5, 12, 13);
INSERT INTO track VALUES (18, 1, 5, 13, 4);
INSERT INTO track VALUES (19, 1, 5, 4, 14);
-- U2
INSERT INTO track VALUES (20, 1, 2, 12, 2);
INSERT INTO track VALUES (21, 1, 2, 2, 15);
