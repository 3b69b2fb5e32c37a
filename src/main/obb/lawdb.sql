-- The law database (the expansion file main.205.tw.com.calmenix.andlawbankbigsixlaw.obb).
-- Schema as the screens' queries use it, and an INVENTED sample: every law, article,
-- interpretation and precedent below is made up for tests and tries; none is real law.
--
-- Build (Debian's sqlite3):
--   rm -f main.205.tw.com.calmenix.andlawbankbigsixlaw.obb
--   sqlite3 main.205.tw.com.calmenix.andlawbankbigsixlaw.obb < lawdb.sql
--
-- Every base table has _id INTEGER PRIMARY KEY (cursor adapters need it); text columns are
-- NOT NULL DEFAULT '' because the screens call equals()/substring() on them.
-- The full-text tables (FTS3, default "simple" tokenizer) hold their text columns spaced:
-- a space between every pair of characters except between two ASCII letters/digits, the same
-- way the screens space a keyword ("[^0-9a-zA-Z]" -> " $0 "), so MATCH '"GPS 定 位"' finds
-- "GPS定位". Key and filter columns (LSID, FLCODE, FLNO, ATYPE, FDLINK, JCODE) hold plain values.

PRAGMA encoding = 'UTF-8';
BEGIN;

-- Law category tree: top rows 'A*', 'B*'; children 'A001' ... (first letter = parent's).
CREATE TABLE FTYPE (
  _id   INTEGER PRIMARY KEY,
  FCODE TEXT NOT NULL DEFAULT '',
  FNAME TEXT NOT NULL DEFAULT ''
);

-- Laws. SUBSTR(LNCODE,1,4) = child FCODE. LNABNDN '*' abolished. Dates yyyyMMdd.
CREATE TABLE FLNAME (
  _id       INTEGER PRIMARY KEY,
  LSID      TEXT NOT NULL DEFAULT '',
  LNCODE    TEXT NOT NULL DEFAULT '',
  LNNAME    TEXT NOT NULL DEFAULT '',
  LNABNDN   TEXT NOT NULL DEFAULT '',
  LNODATE   TEXT NOT NULL DEFAULT '',
  LNNDATE   TEXT NOT NULL DEFAULT '',
  VALIDDATE TEXT NOT NULL DEFAULT '',
  VALIDMEMO TEXT NOT NULL DEFAULT '',
  FOREWORD  TEXT NOT NULL DEFAULT '',
  LNDEFINE  TEXT NOT NULL DEFAULT '',
  LNSOURCE  TEXT NOT NULL DEFAULT ''
);

-- Headings (ATYPE '0') and articles (ATYPE '1'). FLNO unpadded ('4-1'); FLNO1 padded like the
-- chapter list's transFlnoAndFlnoe: 4 places before the dash, 2 after ('   4- 1', '   2').
-- A heading's FLNO/FLNOE give its article range; its FLNO1 is its first article's FLNO1.
CREATE TABLE FLCA (
  _id       INTEGER PRIMARY KEY,
  FLCODE    TEXT NOT NULL DEFAULT '',
  ATYPE     TEXT NOT NULL DEFAULT '',
  LCAHRCODE TEXT NOT NULL DEFAULT '',
  FLNO      TEXT NOT NULL DEFAULT '',
  FLNOE     TEXT NOT NULL DEFAULT '',
  FLNO1     TEXT NOT NULL DEFAULT '',
  FLDATA    TEXT NOT NULL DEFAULT '',
  FLDESC    TEXT NOT NULL DEFAULT '',
  FDLINK    TEXT NOT NULL DEFAULT ''
);

-- Grand Justice interpretations. Title = CCASE||'字第'||CNO||'號'. CFULL '' hides the reasoning.
CREATE TABLE FCOURT (
  _id      INTEGER PRIMARY KEY,
  CCODE    TEXT NOT NULL DEFAULT '',
  CCASE    TEXT NOT NULL DEFAULT '',
  CNO      TEXT NOT NULL DEFAULT '',
  CDATE    TEXT NOT NULL DEFAULT '',
  CISSUE   TEXT NOT NULL DEFAULT '',
  CCONTENT TEXT NOT NULL DEFAULT '',
  CFULL    TEXT NOT NULL DEFAULT '',
  FDLINK   TEXT NOT NULL DEFAULT ''
);

-- Article <-> interpretation.
CREATE TABLE FCRELA (
  _id   INTEGER PRIMARY KEY,
  RLSID TEXT NOT NULL DEFAULT '',
  NEWNO TEXT NOT NULL DEFAULT '',
  RCCODE TEXT NOT NULL DEFAULT '',
  RCNO  TEXT NOT NULL DEFAULT ''
);

-- Precedents. JCODE A 民事判例, B 刑事判例, E 最高行政法院判例 (C, D, F only labelled).
CREATE TABLE FJUDGE (
  _id      INTEGER PRIMARY KEY,
  JCODE    TEXT NOT NULL DEFAULT '',
  JYEAR    TEXT NOT NULL DEFAULT '',
  JCASE    TEXT NOT NULL DEFAULT '',
  JNO      TEXT NOT NULL DEFAULT '',
  JDATE    TEXT NOT NULL DEFAULT '',
  JTITLE   TEXT NOT NULL DEFAULT '',
  JCONTENT TEXT NOT NULL DEFAULT '',
  FDLINK   TEXT NOT NULL DEFAULT ''
);

-- Article <-> precedent.
CREATE TABLE FJRELA1 (
  _id    INTEGER PRIMARY KEY,
  LSID   TEXT NOT NULL DEFAULT '',
  FLNO   TEXT NOT NULL DEFAULT '',
  FDLINK TEXT NOT NULL DEFAULT ''
);

CREATE VIRTUAL TABLE FLNAME_FTS USING fts3(LSID, LNNAME);
CREATE VIRTUAL TABLE FLCA_FTS   USING fts3(FLCODE, FLNO, ATYPE, FLDATA, FDLINK);
CREATE VIRTUAL TABLE FCOURT_FTS USING fts3(FDLINK, CFULL);
CREATE VIRTUAL TABLE FJUDGE_FTS USING fts3(FDLINK, JCODE, JTITLE, JCONTENT);

-- ---------------------------------------------------------------- sample (invented)
INSERT INTO FTYPE (_id, FCODE, FNAME) VALUES
 (1, 'A*',   '行政'),
 (2, 'A001', '行政通則'),
 (3, 'A002', '交通'),
 (4, 'B*',   '民刑事'),
 (5, 'B001', '民事'),
 (6, 'B002', '刑事');

INSERT INTO FLNAME (_id, LSID, LNCODE, LNNAME, LNABNDN, LNODATE, LNNDATE, VALIDDATE, VALIDMEMO, FOREWORD, LNDEFINE, LNSOURCE) VALUES
 (1, 'LS0101', 'A0010010', '行政文書電子化管理法', '', '20050110', '20180523', '', '', '', '',
  '1.中華民國94年1月10日總統令制定公布全文7條
2.中華民國107年5月23日總統令修正公布第4條；並增訂第4-1條'),
 (2, 'LS0102', 'A0010020', '行政文書電子化管理法施行細則', '', '20060301', '20060301', '', '', '', '',
  '1.中華民國95年3月1日行政院令訂定發布全文3條'),
 (3, 'LS0103', 'A0010030', '公文傳真作業要點', '*', '19981001', '20100630', '', '', '', '*',
  '1.中華民國87年10月1日行政院函訂定全文2點
2.中華民國99年6月30日行政院函停止適用'),
 (4, 'LS0201', 'A0020010', '車輛GPS定位管理條例', '', '20120615', '20230510', '20991231',
  '本條例中華民國112年5月10日修正之第4-1條，自2099年12月31日施行。', '', '',
  '1.中華民國101年6月15日總統令制定公布全文8條
2.中華民國112年5月10日總統令增訂公布第4-1條；施行日期由行政院定之'),
 (5, 'LS0202', 'A0020020', '車輛GPS定位管理條例施行細則', '', '20130101', '20130101', '20200101',
  '本細則自2020年1月1日起適用於遊覽車。', '本細則依車輛GPS定位管理條例第7條訂定。', '',
  '1.中華民國102年1月1日交通部令訂定發布全文3條'),
 (6, 'LS0301', 'B0010010', '電子支付消費爭議處理法', '', '20150301', '20210120', '', '', '', '',
  '1.中華民國104年3月1日總統令制定公布全文5條
2.中華民國110年1月20日總統令修正公布第3條'),
 (7, 'LS0302', 'B0010020', '消費借貸契約定型化條款準則', '', '20100801', '20100801', '', '', '', '',
  '1.中華民國99年8月1日行政院令訂定發布全文3條'),
 (8, 'LS0401', 'B0020010', '刑事科技偵查法', '', '20200701', '20240105', '', '', '', '',
  '1.中華民國109年7月1日總統令制定公布全文5條
2.中華民國113年1月5日總統令修正公布第4條'),
 (9, 'LS0402', 'B0020020', '妨害電腦使用處罰條例', '*', '19990210', '20030625', '', '', '', '',
  '1.中華民國88年2月10日總統令制定公布全文2條
2.中華民國92年6月25日總統令公布廢止');

-- FLCA rows: FLNO1 and FDLINK are filled in by the UPDATE below.
INSERT INTO FLCA (_id, FLCODE, ATYPE, LCAHRCODE, FLNO, FLNOE, FLDATA) VALUES
 -- LS0101: chapters, with article 4-1
 (1,  'LS0101', '0', '01', '1', '2',   '第一章 總則'),
 (2,  'LS0101', '1', '01', '1', '',    '為推動行政文書電子化，提升行政效能，特制定本法。'),
 (3,  'LS0101', '1', '01', '2', '',    '本法所稱主管機關：在中央為行政院；在直轄市為直轄市政府；在縣（市）為縣（市）政府。'),
 (4,  'LS0101', '0', '02', '3', '4-1', '第二章 電子文書之管理'),
 (5,  'LS0101', '1', '02', '3', '',    '機關製作之電子文書，應以電子簽章確認其來源及完整性。'),
 (6,  'LS0101', '1', '02', '4', '',    '電子文書應保存於機關之檔案管理系統，保存年限依檔案法規定。'),
 (7,  'LS0101', '1', '02', '4-1', '',  '機關以電子郵件或網路傳輸文書者，應保存傳輸紀錄至少5年。'),
 (8,  'LS0101', '0', '03', '5', '7',   '第三章 附則'),
 (9,  'LS0101', '1', '03', '5', '',    '違反第4-1條規定者，由主管機關通知限期改正。'),
 (10, 'LS0101', '1', '03', '6', '',    '本法施行細則，由主管機關定之。'),
 (11, 'LS0101', '1', '03', '7', '',    '本法自公布日施行。'),
 -- LS0102: no chapters
 (12, 'LS0102', '1', '0', '1', '',     '本細則依行政文書電子化管理法第6條規定訂定之。'),
 (13, 'LS0102', '1', '0', '2', '',     '本法第3條所稱電子簽章，指依電子簽章法取得憑證之數位簽章。'),
 (14, 'LS0102', '1', '0', '3', '',     '本細則自發布日施行。'),
 -- LS0103: abolished, LNDEFINE '*' (numbers shown bare)
 (15, 'LS0103', '1', '0', '1', '',     '一、為規範各機關以傳真機傳遞公文之作業，特訂定本要點。'),
 (16, 'LS0103', '1', '0', '2', '',     '二、傳真公文應於傳真後2日內補送正本。'),
 -- LS0201: chapters, with article 4-1, future VALIDDATE
 (17, 'LS0201', '0', '01', '1', '2',   '第一章 總則'),
 (18, 'LS0201', '1', '01', '1', '',    '為規範車輛GPS定位資料之蒐集、處理及利用，保障人民隱私，特制定本條例。'),
 (19, 'LS0201', '1', '01', '2', '',    '本條例所稱定位資料，指以全球衛星定位系統（GPS）或其他方式取得之車輛位置紀錄。'),
 (20, 'LS0201', '0', '02', '3', '4-1', '第二章 定位資料之管理'),
 (21, 'LS0201', '1', '02', '3', '',    '營業車輛應裝設GPS定位設備，並將定位資料保存6個月。'),
 (22, 'LS0201', '1', '02', '4', '',    '定位資料非經車輛所有人同意，不得提供第三人。但法律另有規定者，不在此限。'),
 (23, 'LS0201', '1', '02', '4-1', '',  '偵查機關調取定位資料，應依刑事訴訟法相關規定辦理。'),
 (24, 'LS0201', '0', '03', '5', '8',   '第三章 罰則及附則'),
 (25, 'LS0201', '1', '03', '5', '',    '違反第3條規定者，處新臺幣3000元以上15000元以下罰鍰。'),
 (26, 'LS0201', '1', '03', '6', '',    '違反第4條規定者，處新臺幣1萬元以上10萬元以下罰鍰。'),
 (27, 'LS0201', '1', '03', '7', '',    '本條例施行細則，由交通部定之。'),
 (28, 'LS0201', '1', '03', '8', '',    '本條例自公布日施行。但第4-1條之施行日期，由行政院定之。'),
 -- LS0202: no chapters, past VALIDDATE (FOREWORD shown)
 (29, 'LS0202', '1', '0', '1', '',     '本細則依車輛GPS定位管理條例第7條規定訂定之。'),
 (30, 'LS0202', '1', '0', '2', '',     '本條例第3條所稱營業車輛，指計程車、遊覽車及貨運車輛。'),
 (31, 'LS0202', '1', '0', '3', '',     '本細則自發布日施行。'),
 -- LS0301: chapters
 (32, 'LS0301', '0', '01', '1', '2',   '第一章 總則'),
 (33, 'LS0301', '1', '01', '1', '',    '為保障消費者使用電子支付及自動櫃員機（ATM）交易之權益，特制定本法。'),
 (34, 'LS0301', '1', '01', '2', '',    '本法所稱電子支付機構，指經主管機關許可經營電子支付業務之機構。'),
 (35, 'LS0301', '0', '02', '3', '4',   '第二章 爭議處理'),
 (36, 'LS0301', '1', '02', '3', '',    '消費者因ATM轉帳錯誤所生之爭議，得向金融機構申訴。'),
 (37, 'LS0301', '1', '02', '4', '',    '金融機構應於受理申訴之日起30日內處理完畢。'),
 (38, 'LS0301', '0', '03', '5', '5',   '第三章 附則'),
 (39, 'LS0301', '1', '03', '5', '',    '本法自公布日施行。'),
 -- LS0302: no chapters
 (40, 'LS0302', '1', '0', '1', '',     '本準則依消費者保護法第17條規定訂定之。'),
 (41, 'LS0302', '1', '0', '2', '',     '企業經營者應以書面或電子方式向消費者揭露借貸利率及ATM提款手續費。'),
 (42, 'LS0302', '1', '0', '3', '',     '本準則自發布日施行。'),
 -- LS0401: chapters
 (43, 'LS0401', '0', '01', '1', '2',   '第一章 總則'),
 (44, 'LS0401', '1', '01', '1', '',    '為規範偵查機關使用科技方法實施偵查，兼顧人權保障，特制定本法。'),
 (45, 'LS0401', '1', '01', '2', '',    '本法所稱科技偵查，指使用GPS追蹤器或其他電子設備蒐集證據之方法。'),
 (46, 'LS0401', '0', '02', '3', '4',   '第二章 GPS定位偵查'),
 (47, 'LS0401', '1', '02', '3', '',    '檢察官或司法警察官於偵查中有必要時，得聲請法院核發GPS定位許可書。'),
 (48, 'LS0401', '1', '02', '4', '',    'GPS定位期間每次不得逾30日，有繼續之必要者，應重新聲請。'),
 (49, 'LS0401', '0', '03', '5', '5',   '第三章 附則'),
 (50, 'LS0401', '1', '03', '5', '',    '本法自公布後6個月施行。'),
 -- LS0402: abolished, no chapters
 (51, 'LS0402', '1', '0', '1', '',     '本條例為處罰妨害電腦使用之行為而制定。'),
 (52, 'LS0402', '1', '0', '2', '',     '無故入侵他人電腦或盜領ATM帳戶存款者，處3年以下有期徒刑。');

-- FLNO1: '4' -> '   4', '4-1' -> '   4- 1'. FDLINK: article LSID-FLNO, heading LSID-C<code>.
UPDATE FLCA SET
  FLNO1 = CASE WHEN instr(FLNO, '-') = 0 THEN substr('    ' || FLNO, -4, 4)
               ELSE substr('    ' || substr(FLNO, 1, instr(FLNO, '-') - 1), -4, 4) || '-' ||
                    substr('  ' || substr(FLNO, instr(FLNO, '-') + 1), -2, 2) END,
  FDLINK = CASE ATYPE WHEN '1' THEN FLCODE || '-' || FLNO ELSE FLCODE || '-C' || LCAHRCODE END;

INSERT INTO FCOURT (_id, CCODE, CCASE, CNO, CDATE, CISSUE, CCONTENT, CFULL, FDLINK) VALUES
 (1, '01', '釋', '901', '20150327',
  '營業車輛GPS定位資料保存規定，是否侵害資訊隱私權？',
  '車輛GPS定位管理條例第3條規定營業車輛應保存定位資料6個月，尚未逾越必要程度，與憲法保障資訊隱私權之意旨尚無違背。',
  '資訊隱私權保障人民決定是否揭露其個人資料。GPS定位資料之保存期間有限，且同條例第4條限制提供第三人，尚符比例原則。',
  'FC0901'),
 (2, '01', '釋', '902', '20170721',
  '偵查機關未經法院許可裝設GPS追蹤器，是否違憲？',
  '偵查機關以GPS追蹤器長期監控個人行蹤，屬對隱私權之重大干預，應有法律明確授權並經法院許可。',
  '本院釋字第901號解釋已肯認定位資料受資訊隱私權保障。偵查機關未經法院許可即以GPS追蹤器蒐集行蹤資料，欠缺法律授權，與憲法意旨不符。',
  'FC0902'),
 (3, '01', '釋', '903', '20190308',
  '定位資料提供偵查機關之程序規定，是否合憲？',
  '車輛GPS定位管理條例第4條但書許偵查機關依法調取定位資料，須經法院審查，與憲法保障隱私權之意旨尚無違背。',
  '參照本院釋字第901號及第902號解釋，GPS定位資料之調取應有事前司法審查，第4條但書已符此要求。',
  'FC0903'),
 (4, '01', '釋', '904', '20201030',
  '電子文書傳輸紀錄應保存5年之規定，是否違反比例原則？',
  '行政文書電子化管理法第4-1條規定機關應保存傳輸紀錄至少5年，目的正當，手段亦屬必要，尚無違憲。',
  '',
  'FC0904');

INSERT INTO FCRELA (_id, RLSID, NEWNO, RCCODE, RCNO) VALUES
 (1, 'LS0201', '4',   '01', '901'),
 (2, 'LS0201', '4',   '01', '903'),
 (3, 'LS0401', '3',   '01', '902'),
 (4, 'LS0401', '3',   '01', '903'),
 (5, 'LS0201', '3',   '01', '901'),
 (6, 'LS0101', '4-1', '01', '904');

INSERT INTO FJUDGE (_id, JCODE, JYEAR, JCASE, JNO, JDATE, JTITLE, JCONTENT, FDLINK) VALUES
 (1, 'A', '101', '台上', '1520', '20120816',
  '車輛GPS定位紀錄之證明力',
  '車輛GPS定位紀錄係由設備自動記錄，除有反證足認其有誤外，法院得採為認定事故發生時間及地點之證據。',
  'FJA101-1520'),
 (2, 'A', '104', '台上', '388', '20150522',
  'ATM誤轉款項之不當得利',
  '受領人因他人誤以ATM轉帳而取得款項，無法律上之原因，應負返還責任；銀行提出之GPS及監視紀錄，得為調查證據之參考。',
  'FJA104-388'),
 (3, 'B', '103', '台上', '2210', '20140710',
  '私裝GPS追蹤器之妨害秘密罪',
  '未經他人同意，於其車輛私裝GPS追蹤器，長期記錄行蹤，屬無故以電磁紀錄竊錄他人非公開活動。',
  'FJB103-2210'),
 (4, 'B', '106', '台上', '1789', '20170913',
  '盜領ATM款項之詐欺罪',
  '持他人提款卡於ATM提領款項，係以不正方法由自動付款設備取得財物。偵查機關調取之GPS定位資料，得佐證行為人之行蹤。',
  'FJB106-1789'),
 (5, 'E', '102', '判', '455', '20130620',
  '',
  '營業車輛未依規定裝設GPS定位設備，主管機關處以罰鍰，於法並無不合。',
  'FJE102-455'),
 (6, 'E', '105', '判', '73', '20160204',
  '定位資料保存義務之範圍',
  '車輛GPS定位管理條例第3條所定保存期間6個月，自定位資料產生之日起算。',
  'FJE105-73'),
 (7, 'C', '108', '台抗', '612', '20190925',
  '支付命令之異議期間',
  '',
  'FJC108-612');

INSERT INTO FJRELA1 (_id, LSID, FLNO, FDLINK) VALUES
 (1, 'LS0201', '4',   'FJA101-1520'),
 (2, 'LS0201', '4',   'FJE105-73'),
 (3, 'LS0401', '3',   'FJB103-2210'),
 (4, 'LS0401', '3',   'FJB106-1789'),
 (5, 'LS0201', '3',   'FJE102-455'),
 (6, 'LS0201', '3',   'FJE105-73'),
 (7, 'LS0301', '3',   'FJA104-388'),
 (8, 'LS0201', '4-1', 'FJB103-2210');

-- ---------------------------------------------------------------- full-text rows
-- sp_src lists each text to space; the recursive CTE walks it character by character and puts a
-- space before every character except the first and except between two ASCII letters/digits
-- (a space already in the text then stands alone: its triple is folded to one).
CREATE TEMP TABLE sp_src (k TEXT PRIMARY KEY, t TEXT NOT NULL);
INSERT INTO sp_src SELECT 'LN'  || _id, LNNAME   FROM FLNAME;
INSERT INTO sp_src SELECT 'LA'  || _id, FLDATA   FROM FLCA;
-- An interpretation is searched in its issue, holding and reasoning together (CFULL may be '').
INSERT INTO sp_src SELECT 'C'   || _id, CISSUE || ' ' || CCONTENT || ' ' || CFULL FROM FCOURT;
INSERT INTO sp_src SELECT 'JT'  || _id, JTITLE   FROM FJUDGE;
INSERT INTO sp_src SELECT 'JC'  || _id, JCONTENT FROM FJUDGE;

CREATE TEMP TABLE sp_out AS
WITH RECURSIVE sp(k, t, i, prev, out) AS (
  SELECT k, t, 1, '', '' FROM sp_src
  UNION ALL
  SELECT k, t, i + 1, substr(t, i, 1),
         out || CASE WHEN i = 1 THEN ''
                     WHEN prev GLOB '[0-9A-Za-z]' AND substr(t, i, 1) GLOB '[0-9A-Za-z]' THEN ''
                     ELSE ' ' END || substr(t, i, 1)
  FROM sp WHERE i <= length(t)
)
SELECT k, replace(trim(out), '   ', ' ') AS s FROM sp WHERE i = length(t) + 1;

INSERT INTO FLNAME_FTS (LSID, LNNAME)
  SELECT LSID, (SELECT s FROM sp_out WHERE k = 'LN' || FLNAME._id) FROM FLNAME ORDER BY _id;
INSERT INTO FLCA_FTS (FLCODE, FLNO, ATYPE, FLDATA, FDLINK)
  SELECT FLCODE, FLNO, ATYPE, (SELECT s FROM sp_out WHERE k = 'LA' || FLCA._id), FDLINK FROM FLCA ORDER BY _id;
INSERT INTO FCOURT_FTS (FDLINK, CFULL)
  SELECT FDLINK, (SELECT s FROM sp_out WHERE k = 'C' || FCOURT._id) FROM FCOURT ORDER BY _id;
INSERT INTO FJUDGE_FTS (FDLINK, JCODE, JTITLE, JCONTENT)
  SELECT FDLINK, JCODE, (SELECT s FROM sp_out WHERE k = 'JT' || FJUDGE._id),
         (SELECT s FROM sp_out WHERE k = 'JC' || FJUDGE._id) FROM FJUDGE ORDER BY _id;

DROP TABLE sp_out;
DROP TABLE sp_src;

COMMIT;

-- Merge the FTS segments so the file's content does not depend on insert batching.
INSERT INTO FLNAME_FTS (FLNAME_FTS) VALUES ('optimize');
INSERT INTO FLCA_FTS (FLCA_FTS) VALUES ('optimize');
INSERT INTO FCOURT_FTS (FCOURT_FTS) VALUES ('optimize');
INSERT INTO FJUDGE_FTS (FJUDGE_FTS) VALUES ('optimize');

VACUUM;
