-- Rows of the report tests, added to rows.sql: barrel module 20220040200012 with its hybrid,
-- chips, sensor baseboard and sensors, a warm and a cold characterisation, metrology and sign-off;
-- endcap module 20220040300001 with its hybrid, sensors and metrology.
INSERT INTO ITEMS VALUES (20220120200012, 'bmHASIC', 'Oxford', 'YES', 'Oxford', 'H12', 'NO'),
  (20220150200001, 'bmSB', 'Oxford', 'YES', 'Oxford', 'SB1', 'NO'),
  (20220040300001, 'fmModule', 'RAL', 'NO', 'RAL', 'E1', 'NO'),
  (20220060300001, 'fhHybridK', 'RAL', 'YES', 'RAL', 'EH1', 'NO'),
  (20220300000011, 'abcdWafer', 'Rutherford', 'NO', 'Rutherford', 'Z4567-W11', 'NO'),
  (20220310000001, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-1', 'NO'),
  (20220310000002, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-2', 'NO'),
  (20220310000003, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-3', 'NO'),
  (20220310000004, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-4', 'NO'),
  (20220310000005, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-5', 'NO'),
  (20220310000006, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-6', 'NO'),
  (20220310000007, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-7', 'NO'),
  (20220310000008, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-8', 'NO'),
  (20220310000009, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-9', 'NO'),
  (20220310000010, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-10', 'NO'),
  (20220310000011, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-11', 'NO'),
  (20220310000012, 'chABCD3T', 'Oxford', 'YES', 'Rutherford', 'Z4567-W11-12', 'NO'),
  (20220170100001, 'bmSiDetectorOut', 'Oxford', 'YES', 'Hamamatsu', 'S1', 'NO'),
  (20220170100002, 'bmSiDetectorOut', 'Oxford', 'YES', 'Hamamatsu', 'S2', 'NO'),
  (20220170100003, 'bmSiDetectorOut', 'Oxford', 'YES', 'Hamamatsu', 'S3', 'NO'),
  (20220170100004, 'bmSiDetectorOut', 'Oxford', 'YES', 'Hamamatsu', 'S4', 'NO');
INSERT INTO ASSM_ITEMS VALUES (20220040200012, 20220120200012, 1, 'bmHASIC'),
  (20220040200012, 20220150200001, 1, 'bmSB'),
  (20220040300001, 20220060300001, 1, 'fhHybridK'),
  (20220040300001, 20220170100004, 1, 'fmSiDetector'),
  (20220120200012, 20220310000001, 1, 'chABCD3T'),
  (20220120200012, 20220310000002, 2, 'chABCD3T'),
  (20220120200012, 20220310000003, 3, 'chABCD3T'),
  (20220120200012, 20220310000004, 4, 'chABCD3T'),
  (20220120200012, 20220310000005, 5, 'chABCD3T'),
  (20220120200012, 20220310000006, 6, 'chABCD3T'),
  (20220120200012, 20220310000007, 7, 'chABCD3T'),
  (20220120200012, 20220310000008, 8, 'chABCD3T'),
  (20220120200012, 20220310000009, 9, 'chABCD3T'),
  (20220120200012, 20220310000010, 10, 'chABCD3T'),
  (20220120200012, 20220310000011, 11, 'chABCD3T'),
  (20220120200012, 20220310000012, 12, 'chABCD3T'),
  (20220150200001, 20220170100001, 1, 'bmSiDetectorOut'),
  (20220150200001, 20220170100002, 2, 'bmSiDetectorOut'),
  (20220150200001, 20220170100003, 3, 'bmSiDetectorOut');
INSERT INTO TESTS VALUES (104, 20220040200012, 'bmMOD_RData', 'Oxford', DATE '2004-07-01', 'FINALSIGNOFF', 'YES', 'NO', 'ABC'),
  (105, 20220040200012, 'bmMOD_RData', 'Oxford', DATE '2004-04-20', '7', 'YES', 'NO', 'ABC'),
  (111, 20220040200012, 'HybRC', 'Oxford', DATE '2004-05-12', '1234-10', 'YES', 'NO', 'ABC'),
  (112, 20220040200012, 'HybTrim', 'Oxford', DATE '2004-05-12', '1234-8', 'NO', 'NO', 'ABC'),
  (121, 20220040200012, 'HybRC', 'Oxford', DATE '2004-05-14', '1240-10', 'YES', 'NO', 'ABC'),
  (201, 20220040200012, 'BmSurveyXY', 'Oxford', DATE '2004-04-10', '1', 'YES', 'NO', 'ABC'),
  (202, 20220040200012, 'BmSurveyZ', 'Oxford', DATE '2004-04-11', '1', 'YES', 'NO', 'ABC'),
  (301, 20220300000011, 'WaferTest', 'Rutherford', DATE '2003-01-01', '1', 'YES', 'NO', 'ABC'),
  (311, 20220170100001, 'DetIVscan', 'Oxford', DATE '2003-06-01', '1', 'YES', 'NO', 'ABC'),
  (312, 20220170100002, 'DetIVscan', 'Oxford', DATE '2003-06-02', '1', 'YES', 'NO', 'ABC'),
  (313, 20220170100003, 'DetIVscan', 'Oxford', DATE '2003-06-03', '1', 'YES', 'NO', 'ABC'),
  (314, 20220170100004, 'DetIVscan', 'Oxford', DATE '2003-06-04', '1', 'YES', 'NO', 'ABC'),
  (321, 20220170100001, 'DetMfrSheet', 'Hamamatsu', DATE '2003-05-01', '1', 'YES', 'NO', 'ABC'),
  (322, 20220170100002, 'DetMfrSheet', 'Hamamatsu', DATE '2003-05-02', '1', 'YES', 'NO', 'ABC'),
  (323, 20220170100003, 'DetMfrSheet', 'Hamamatsu', DATE '2003-05-03', '1', 'YES', 'NO', 'ABC'),
  (324, 20220170100004, 'DetMfrSheet', 'Hamamatsu', DATE '2003-05-04', '1', 'YES', 'NO', 'ABC'),
  (401, 20220040300001, 'ModXY', 'RAL', DATE '2004-08-01', '1', 'YES', 'NO', 'ABC'),
  (402, 20220040300001, 'ModZ', 'RAL', DATE '2004-08-02', '1', 'YES', 'YES', 'ABC'),
  (403, 20220040300001, 'ModEvaluation', 'RAL', DATE '2004-08-03', '1', 'YES', 'NO', 'ABC');
INSERT INTO TEST_RAWDATA VALUES (104, 'final.txt', STRINGTOUTF8('%SERIAL NUMBER' || CHAR(10) || '20220040200012' || CHAR(10) ||
  '%CATEGORY' || CHAR(10) || 'GOOD' || CHAR(10) || '%BARREL' || CHAR(10) || '6' || CHAR(10) || '%BARREL REASON' || CHAR(10) ||
  'low noise' || CHAR(10) || '%IV CATEGORY' || CHAR(10) || 'GOOD' || CHAR(10) || '%COMMENT' || CHAR(10) || 'final ok')),
  (105, 'module_sheet.txt', STRINGTOUTF8('Module data sheet 20220040200012'));
INSERT INTO SCT_TSTDCSINFO VALUES (111, 25.0, 20.0, 150, 0.4, 3.5, 900, 4.0, 500, 10), (112, 26.0, 20.5, 150, 0.4, 3.5, 900, 4.0, 500, 10),
  (121, -5.0, -5.5, 150, 0.1, 3.5, 900, 4.0, 500, 10);
INSERT INTO SCT_TSTDAQINFO VALUES (111, 'pc1', '3.42', 'module', '13:00:00'), (112, 'pc1', '3.42', 'module', '14:00:00'),
  (121, 'pc1', '3.42', 'module', '09:00:00');
INSERT INTO SCT_TSTSCANINFO (test_no, point_type, n_points, point_0, point_1, point_2) VALUES (111, 'QCAL', 3, 1.5, 2.0, 2.5);
INSERT INTO SCT_TSTHYBRC VALUES (111, 40, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1400, 80.0, 3, 0.1, 0.2, 0.3, 41, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1401, 80.0, 3, 0.1, 0.2, 0.3, 42, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1402, 80.0, 3, 0.1, 0.2, 0.3, 43, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1403, 80.0, 3, 0.1, 0.2, 0.3, 44, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1404, 80.0, 3, 0.1, 0.2, 0.3, 45, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1405, 80.0, 3, 0.1, 0.2, 0.3, 46, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1406, 80.0, 3, 0.1, 0.2, 0.3, 47, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1407, 80.0, 3, 0.1, 0.2, 0.3, 48, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1408, 80.0, 3, 0.1, 0.2, 0.3, 49, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1409, 80.0, 3, 0.1, 0.2, 0.3, 50, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1410, 80.0, 3, 0.1, 0.2, 0.3, 51, 2.1, 55.5, 1.5, 60.0, 5.0, 4.2, 1411, 80.0, 3, 0.1, 0.2, 0.3),
  (121, 40, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1400, 80.0, 3, 0.1, 0.2, 0.3, 41, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1401, 80.0, 3, 0.1, 0.2, 0.3, 42, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1402, 80.0, 3, 0.1, 0.2, 0.3, 43, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1403, 80.0, 3, 0.1, 0.2, 0.3, 44, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1404, 80.0, 3, 0.1, 0.2, 0.3, 45, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1405, 80.0, 3, 0.1, 0.2, 0.3, 46, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1406, 80.0, 3, 0.1, 0.2, 0.3, 47, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1407, 80.0, 3, 0.1, 0.2, 0.3, 48, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1408, 80.0, 3, 0.1, 0.2, 0.3, 49, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1409, 80.0, 3, 0.1, 0.2, 0.3, 50, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1410, 80.0, 3, 0.1, 0.2, 0.3, 51, 2.1, 56.5, 1.5, 60.0, 5.0, 4.2, 1411, 80.0, 3, 0.1, 0.2, 0.3);
INSERT INTO SCT_TSTHYBTRIM VALUES (112, 1.0, 0, 1, 1, 80.0, 0, 4.0, 0.2, 1, 80.0, 1, 4.0, 0.2, 1, 80.0, 0, 4.0, 0.2, 1, 80.0, 1, 4.0, 0.2, 1, 80.0, 0, 4.0, 0.2, 1, 80.0, 1, 4.0, 0.2, 1, 80.0, 0, 4.0, 0.2, 1, 80.0, 1, 4.0, 0.2, 1, 80.0, 0, 4.0, 0.2, 1, 80.0, 1, 4.0, 0.2, 1, 80.0, 0, 4.0, 0.2, 1, 80.0, 1, 4.0, 0.2);
INSERT INTO DEFECTS VALUES (112, 'TR_RANGE', 100, 103), (121, 'DEAD', 200, 200);
INSERT INTO TEST_CMNTS VALUES (111, 'Warm characterisation'), (403, 'Evaluated: good');
INSERT INTO WEB_LINKS VALUES (103, 'http://files.example/iv103.ps', 'IV plot');
INSERT INTO TEST_WAFER_E_PARAM VALUES (301, 1, 2.0), (301, 2, 2.0), (301, 3, 2.1), (301, 4, 2.1), (301, 5, 2.3);
INSERT INTO TSTDETIVS VALUES (311, 0.1, 0.5, 21.0), (312, 0.2, 0.6, 21.0), (313, 0.3, 0.7, 21.0), (314, 0.4, 0.8, 21.0);
INSERT INTO TSTDETMFRS VALUES (321, 0.1, 0.3, 20.0, '<111>', 'Hamamatsu', 285, 65), (322, 0.2, 0.4, 20.0, '<111>', 'Hamamatsu', 285, 65), (323, 0.3, 0.5, 20.0, '<111>', 'Hamamatsu', 285, 65), (324, 0.4, 0.6, 20.0, '<111>', 'Hamamatsu', 285, 65);
INSERT INTO SCT_TSTBMSURVEYXY VALUES (201, 'MOD', 10, 12, -5, 8, 17, 17, 3, 20, 40, 30, 50, 4, 15, 0.002, 0.0001);
INSERT INTO SCT_TSTBMSURVEYZ VALUES (202, 'MOD', 1.16, 1.14, 1.15, 0.02, 0.06, 0.85, 0.86, 1.9, 1.4, 1, 0.06, 1.75, 0.02, 0.04, 0.001, 0.0002);
INSERT INTO TSTMODXY VALUES (401, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 0.02, 0.02);
INSERT INTO TSTMODZ VALUES (402, 0.1, 0.2, 0.3, 0.4, 0.05);
