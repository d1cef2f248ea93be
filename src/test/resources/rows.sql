-- Rows of the tests: two barrel modules at Oxford, a strobe delay test of the first with DCS,
-- DAQ and defects, its sign-off data, a module IV test and a shipment.
INSERT INTO LOCNS VALUES (1, 'Oxford', 'oxup'), (2, 'RAL', 'ralup');
INSERT INTO PERSONS VALUES ('ABC', 'Oxford'), ('DEF', 'Oxford'), ('XYZ', 'RAL');
INSERT INTO ITEMS VALUES (20220040200012, 'bmModule', 'Oxford', 'NO', 'Oxford', 'M12', 'NO'),
  (20220040200013, 'bmModule', 'Oxford', 'NO', 'Oxford', 'M13', 'NO');
INSERT INTO TESTS VALUES (101, 20220040200012, 'HybDelay', 'Oxford', DATE '2004-05-12', '1234-5', 'YES', 'NO', 'ABC'),
  (102, 20220040200012, 'bmMOD_RData', 'Oxford', DATE '2004-06-01', 'SIGNOFF', 'YES', 'NO', 'ABC'),
  (103, 20220040200012, 'DetModIV', 'Oxford', DATE '2004-05-13', '1', 'YES', 'NO', 'ABC');
INSERT INTO SCT_TSTDCSINFO VALUES (101, 25.5, 20.0, 150, 0.5, 3.5, 900, 4.0, 500, 10);
INSERT INTO SCT_TSTDAQINFO VALUES (101, 'pc1', '3.42', 'module', '12:00:00');
INSERT INTO SCT_TSTHYBDELAY VALUES (101, 11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26);
INSERT INTO DEFECTS VALUES (101, 'DEAD', 10, 12), (101, 'NOISY', 40, 40);
INSERT INTO TEST_RAWDATA VALUES (102, 'signoff.txt', STRINGTOUTF8(
  '# signoff' || CHAR(10) || '%SERIAL NUMBER' || CHAR(10) || '20220040200012' || CHAR(10) ||
  '%CATEGORY' || CHAR(10) || 'PASS' || CHAR(10) || '%BARREL' || CHAR(10) || '56' || CHAR(10) ||
  '%COMMENT' || CHAR(10) || 'first line' || CHAR(10) || 'second line'));
INSERT INTO TSTDETIVS VALUES (103, 1.2, 2.5, 20.0);
INSERT INTO SHIP VALUES (7, 'RAL', 'Oxford', DATE '2004-04-01');
INSERT INTO SHIP_ITEMS VALUES (7, 20220040200013, 'YES');
