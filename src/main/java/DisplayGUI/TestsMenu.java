/*
 * Builds the menus that start tests and links each menu item to a call into the calibration
 * system, reached through SystemInterface. The constructor fills an eight-slot array of JMenus
 * indexed by the public *_MENU constants, and callers fetch them with getMenu or getPopupMenu.
 * Most items pass a library test name to menuGetTestByName, which resolves it through the
 * CalibrationController's TestLibrary, and hand the result to menuDoTest. The SCTDAQ items call
 * the high-level test API directly. The BOC raw scan and the sequence item call the controller
 * themselves. Errors are shown in dialogs, except in the sequence item.
 */
package DisplayGUI;

import GuiComponents.System.SystemInterface;

import SctTestApi.NoDataException;

import Sct_CalibrationController.CalibrationController;
import Sct_CalibrationController.TestLibrary;
import Sct_CalibrationController.TestRequest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class TestsMenu extends JMenuBar implements displayParams, TestDataInfo {
   
   /**
    * Main window this menu is built for; only the full-bypass SCTDAQ item uses it, to reach
    * displayStatus.
    */
   gui guiControl;
   /**
    * Complete Test List menu. The constructor replaces this first instance and stores the new one
    * in the ALLTESTS_MENU slot, so later buildAutoTestsMenu calls change the menu that callers
    * already hold.
    */
   private JMenu autoTestsMenu = new JMenu();
   
   /**
    * Indexes into guiMenu and the valid arguments to getMenu and getPopupMenu. They must stay
    * within 0 to N_MENUS - 1 and match the cases of the switch in the constructor, or a slot stays
    * null.
    */
   public static final int BOCTESTS_MENU = 0;
   public static final int DIGITALTESTS_MENU = 1;
   public static final int ANALOGUETESTS_MENU = 2;
   public static final int TIMINGTESTS_MENU = 3;
   public static final int QUICKTESTS_MENU = 4;
   public static final int SEQUENCES_MENU = 5;
   public static final int ALLTESTS_MENU = 6;
   public static final int SCTDAQTESTS_MENU = 7;

   
   /**
    * Size of guiMenu; it must be one more than the highest *_MENU constant, here 7 + 1 = 8.
    */
   private int N_MENUS = 8;
   private JMenu[] guiMenu;
   
    public TestsMenu(gui guiControl) {
       super();
       
       this.guiControl = guiControl;
       
       // Built before the other menus so its items already exist when the loop stores it in the
       // ALLTESTS_MENU slot.
       autoTestsMenu = new JMenu("Complete Test List");
       autoTestsMenu.setFont(menuFont);
       buildAutoTestsMenu();
               
        guiMenu = new JMenu[N_MENUS];
        // Each index picks its builder through the switch. An index with no matching case would
        // leave a null slot, and the setFont call below would then throw a NullPointerException.
        for (int i=0; i<N_MENUS; i++) {
           switch(i) {
              case BOCTESTS_MENU       : guiMenu[i] = getBOCMenu(); break;
              case DIGITALTESTS_MENU   : guiMenu[i] = getDigitalMenu(); break;
              case ANALOGUETESTS_MENU  : guiMenu[i] = getAnalogueMenu(); break;
              case TIMINGTESTS_MENU    : guiMenu[i] = getTimingTestsMenu(); break;
              case QUICKTESTS_MENU     : guiMenu[i] = getQuickTestsMenu(); break;
              case SEQUENCES_MENU      : guiMenu[i] = getSequencesMenu(); break;
              case ALLTESTS_MENU       : guiMenu[i] = autoTestsMenu; break;
              case SCTDAQTESTS_MENU  : guiMenu[i] = getSCTDAQMenu(); break;
            }
            
            // Applied to every menu after its builder returns, so this font and background
            // override anything the builder set on the menu itself.
            guiMenu[i].setFont(menuFont);
            guiMenu[i].setBackground(backgroundColor);
        }
    }
   
   /**
      * getMenu accessor method
   */
   public JMenu getMenu(int menuNumber) {
      // menuNumber must be one of the *_MENU constants; any value outside 0 to 7 throws
      // ArrayIndexOutOfBoundsException.
      return guiMenu[menuNumber];
   }
   
   /**
    * Returns the popup of the same JMenu, so the items shown this way are the same objects, with
    * the same listeners, as in getMenu's menu.
    */
   public JPopupMenu getPopupMenu(int menuNumber) {
      return guiMenu[menuNumber].getPopupMenu();
   }
   
   /**
    * Builds the SCTDAQ menu from the TestDataInfo tables: a Ping item, a separator, then one item
    * for each test index that is both defined and marked SCTDAQ, labelled from testMenuNames.
    */
   private JMenu getSCTDAQMenu() {
      
      JMenu thisMenu = new JMenu("SCTDAQ Exerciser");
      thisMenu.setFont(menuFont);
      
      JMenuItem m = new JMenuItem("Ping");
      m.setFont(menuFont);
            
         m.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
         });

         thisMenu.add(m);
         
         thisMenu.addSeparator();
         
         // The loop runs over testIsSCTDAQ, so testIsDefined and testMenuNames must be at least as
         // long. An item is added even when the switch below has no case for its index, such as 0
         // or 1, and such an item has no listener.
         for(int i=0; i<testIsSCTDAQ.length; i++) {
            if(testIsDefined[i]) {
               if(testIsSCTDAQ[i]) {
   
                  JMenuItem mi = new JMenuItem(testMenuNames[i]);
                  mi.setFont(menuFont);
                  thisMenu.add(mi);
                  
                  // The index fixes which high-level API method the item runs: 2 fullBypass, 3
                  // pipeline, 4 strobeDelay, 5 threePointGain, 6 trim, 7 responseCurve, 8
                  // noiseOccupancy, 9 timeWalk. Each case ends in break, so each item gets one
                  // listener.
                  switch(i) {
                     case 8: {
                           mi.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                 try {
                                    // The API is fetched again for the call. A null API makes the
                                    // click do nothing, without feedback; a NoDataException is
                                    // shown to the user.
                                    if (SystemInterface.getInstance().getTestHighLevelApi() != null) {
                                       SystemInterface.getInstance().getTestHighLevelApi().noiseOccupancy();
                                    }
                                 } catch (NoDataException e2) {
                                    JOptionPane.showMessageDialog(null, "The test did not run: " + e2.getMessage());
                                 }
                                 
                              }
                           });
                           break;
                        }
                     case 7: {
                           mi.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                 try {
                                    if (SystemInterface.getInstance().getTestHighLevelApi() != null) {
                                       SystemInterface.getInstance().getTestHighLevelApi().responseCurve();
                                    }
                                 } catch (NoDataException e2) {
                                    JOptionPane.showMessageDialog(null, "The test did not run: " + e2.getMessage());
                                 }
                                 
                              }
                           });
                           break;
                        }
                     case 6           : {
                           mi.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                 try {
                                    if (SystemInterface.getInstance().getTestHighLevelApi() != null) {
                                       SystemInterface.getInstance().getTestHighLevelApi().trim();
                                    }
                                 } catch (NoDataException e2) {
                                    JOptionPane.showMessageDialog(null, "The test did not run: " + e2.getMessage());
                                 }
                              }
                           });                                           
                           break;
                        }
                     case 5 : {
                           mi.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                 try {
                                    if (SystemInterface.getInstance().getTestHighLevelApi() != null) {
                                       SystemInterface.getInstance().getTestHighLevelApi().threePointGain();
                                    }
                                 } catch (NoDataException e2) {
                                    JOptionPane.showMessageDialog(null, "The test did not run: " + e2.getMessage());
                                 }
                              }
                           });                                           
                           break;
                        }
                     case 9           : {
                        mi.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                              try {
                                 if (SystemInterface.getInstance().getTestHighLevelApi() != null) {
                                    SystemInterface.getInstance().getTestHighLevelApi().timeWalk();
                                 }
                              } catch (NoDataException e2) {
                                 JOptionPane.showMessageDialog(null, "The test did not run: " + e2.getMessage());
                              }
                           }
                        });                                           
                        break;
                     }
                     case 4    : {
                           mi.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                 try {
                                    if (SystemInterface.getInstance().getTestHighLevelApi() != null) {
                                       SystemInterface.getInstance().getTestHighLevelApi().strobeDelay();
                                    }
                                 } catch (NoDataException e2) {
                                    JOptionPane.showMessageDialog(null, "The test did not run: " + e2.getMessage());
                                 }
                              }
                           });                                           
                           break;
                        }
                     case 2          :{
                           mi.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                 // Runs before the API check, so the test data mode is set to -1
                                 // even when no API is available and the test does not start.
                                 guiControl.displayStatus.setTestDataMode(-1);
                                 try {
                                    if (SystemInterface.getInstance().getTestHighLevelApi() != null) {
                                       SystemInterface.getInstance().getTestHighLevelApi().fullBypass();
                                    }
                                 } catch (NoDataException e2) {
                                    JOptionPane.showMessageDialog(null, "The test did not run: " + e2.getMessage());
                                 }
                              }
                           });                                           
                           break;
                        }
                     case 3              : {
                           mi.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                 try {
                                    if (SystemInterface.getInstance().getTestHighLevelApi() != null) {
                                       SystemInterface.getInstance().getTestHighLevelApi().pipeline();
                                    }
                                 } catch (NoDataException e2) {
                                    JOptionPane.showMessageDialog(null, "The test did not run: " + e2.getMessage());
                                 }
                              }

                           });                                           
                           break;
                        }
                  }
               }
            }
         }
      return thisMenu;
   }
   
   /**
    * Holds only the Characterization item, which gets the sequence from the controller's sequence
    * library and runs it with doSequence.
    */
   private JMenu getSequencesMenu() {
      JMenu thisMenu = new JMenu("Sequences");
      thisMenu.setFont(menuFont);
      
      JMenuItem m = new JMenuItem("Characterization");
      m.setFont(menuFont);
      
      m.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
             SystemInterface.getInstance().getCalibrationController().doSequence(SystemInterface.getInstance().getCalibrationController().getSequenceLibrary().characterizationSequence());
            } catch (Throwable t) {
               // Any Throwable, including one from a null controller, is only printed to standard
               // output; unlike the other menus, the user sees no dialog.
               System.out.println("Error communicating with CalibrationController [GuiMenuBar2:CharacterizationSequence]");
            }
         }
      });
      
      thisMenu.add(m);
      return thisMenu;
   }
   
   /**
    * Quick test items. Each label maps to a TestLibrary name that can differ from it, such as
    * QuickTrim to QuickTrimRange; the string passed to menuGetTestByName is the one that must
    * match the library.
    */
   private JMenu getQuickTestsMenu() {
      JMenu thisMenu = new JMenu("Quick Tests");
      thisMenu.setFont(menuFont);
      JMenuItem m = new JMenuItem("Quick NMask");
      m.setFont(menuFont);
      m.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The lookup happens at click time, so a library that became reachable after the menus
            // were built is still found.
            menuDoTest(menuGetTestByName("QuickNMask"));
         }
      });
      
      thisMenu.add(m);
      
      JMenuItem m2 = new JMenuItem("Five point gain");
      m2.setFont(menuFont);
      m2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("FivePointGain"));
         }
      });
      
      thisMenu.add(m2);
      
      JMenuItem m3 = new JMenuItem("QuickTrim");
      m3.setFont(menuFont);
      m3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("QuickTrimRange"));
         }
      });
      
      thisMenu.add(m3);
            
      return thisMenu;
   }    
   
   /**
    * Timing test items, all started by library name through menuGetTestByName and menuDoTest.
    */
   private JMenu getTimingTestsMenu() {
      JMenu thisMenu = new JMenu("Timing Tests");
      thisMenu.setFont(menuFont);
      
      JMenuItem m = new JMenuItem("Synch Trigger Noise");
      m.setFont(menuFont);
      
      m.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("SynchTriggerNoise"));
         }
      });
      
      thisMenu.add(m);
      
      JMenuItem m2 = new JMenuItem("Double Trigger Noise");
      m2.setFont(menuFont);
      m2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("DoubleTriggerNoise"));
         }
      });
      
      thisMenu.add(m2);
      
      JMenuItem m3 = new JMenuItem("Pre Trigger Noise");
      m3.setFont(menuFont);
      m3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("PreTriggerNoise"));
         }
      });
      
      thisMenu.add(m3);      
      
      JMenuItem m4 = new JMenuItem("TIM clock delay");
      m4.setFont(menuFont);
      m4.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("TimClockDelay"));
         }
      });
      
      thisMenu.add(m4);                  
      
      return thisMenu;
   }   
   
   /**
    * Analogue test items, started by library name through the controller. The SCTDAQ menu instead
    * calls high-level API methods such as strobeDelay and trim directly.
    */
   private JMenu getAnalogueMenu() {
      JMenu thisMenu = new JMenu("Analogue Tests");
      thisMenu.setFont(menuFont);
      
      JMenuItem m = new JMenuItem("Strobe Delay");
      m.setFont(menuFont);
      m.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("StrobeDelay"));
         }
      });
      
      thisMenu.add(m);
      
      JMenuItem m2 = new JMenuItem("3PtGain");
      m2.setFont(menuFont);
      m2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The label 3PtGain and the library name ThreePointGain differ; only this string has
            // to match the library.
            menuDoTest(menuGetTestByName("ThreePointGain"));
         }
      });
      
      thisMenu.add(m2);
      
      JMenuItem m3 = new JMenuItem("Trim");
      m3.setFont(menuFont);
      m3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("TrimRange"));
         }
      });
      
      thisMenu.add(m3);      
      
      JMenuItem m4 = new JMenuItem("ResponseCurve");
      m4.setFont(menuFont);
      m4.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("ResponseCurve"));
         }
      });
      
      thisMenu.add(m4); 
      
      JMenuItem m5 = new JMenuItem("Noise Occupancy");
      m5.setFont(menuFont);
      m5.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("NoiseOccupancy"));
         }
      });
      
      thisMenu.add(m5);
      
      JMenuItem m6 = new JMenuItem("Time Walk");
      m6.setFont(menuFont);
      m6.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("TimeWalk"));
         }
      });
      
      thisMenu.add(m6);      
      
      return thisMenu;
   }   
   

   /**
    * Digital test items. The barrel and endcap full-bypass items use separate library entries,
    * FullBypassBarrel and FullBypassEndcap.
    */
   private JMenu getDigitalMenu() {
      JMenu thisMenu = new JMenu("Digital Tests");
      thisMenu.setFont(menuFont);
      
      JMenuItem m = new JMenuItem("NMask");
      m.setFont(menuFont);
      m.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("NMask"));
         }
      });
      
      thisMenu.add(m);
      
      JMenuItem m2 = new JMenuItem("Pipeline");
      m2.setFont(menuFont);
      m2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("Pipeline"));
         }
      });
      
      thisMenu.add(m2);
      
      JMenuItem m3 = new JMenuItem("FullByPass (Barrel)");
      m3.setFont(menuFont);
      m3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("FullBypassBarrel"));
         }
      });
      
      thisMenu.add(m3);      
      
      JMenuItem m4 = new JMenuItem("FullByPass (Endcap)");
      m4.setFont(menuFont);
      m4.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("FullBypassEndcap"));
         }
      });
      
      thisMenu.add(m4); 
            
      return thisMenu;
   }
   
   /**
    * BOC setup items. Raw Scan is sent to doScan rather than menuDoTest; the others are library
    * tests started by name.
    */
   private JMenu getBOCMenu() {
      JMenu thisMenu = new JMenu("Boc Setup");
      thisMenu.setFont(menuFont);
      
      JMenuItem m = new JMenuItem("Raw Scan");
      m.setFont(menuFont);
      m.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               // The scan request comes from the controller's own scan library and goes straight
               // to doScan. A null controller or scan library, or any error from the call, is
               // caught by the Throwable handler and shown in a dialog.
               SystemInterface.getInstance().getCalibrationController().doScan(SystemInterface.getInstance().getCalibrationController().getScanLibrary().rawScan(10,false)); 
            }
            catch (Throwable t1) {
               JOptionPane.showMessageDialog(null, "Error communicating with Calibration Controller [GuiMenuBar2:RawScan]");
            }
         }

      });
      
      thisMenu.add(m);
      
      JMenuItem m2 = new JMenuItem("RX Threshold (Config Register)");
      m2.setFont(menuFont);
      m2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("RxThresholdBasedOnConfigRegister"));

         }
      });
      
      thisMenu.add(m2);
      
      JMenuItem m3 = new JMenuItem("RX Delay");
      m3.setFont(menuFont);
      m3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("RxDelay"));
         }
      });
      
      thisMenu.add(m3);
      
      
      JMenuItem m4 = new JMenuItem("TX Current (Config Register)");
      m4.setFont(menuFont);
      m4.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("TxCurrent"));
         }
      });
      
      thisMenu.add(m4);

      
      JMenuItem m5 = new JMenuItem("Mark-space ratio");
      m5.setFont(menuFont);
      m5.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuDoTest(menuGetTestByName("MarkSpaceRatio"));
         }
      });
      
      thisMenu.add(m5);
      
      return thisMenu;

   }
   
   /**
    * Sends a request to the controller. The controller is fetched before the null check. A null
    * request gets a dialog instead of a call, so a failed name lookup, which already showed its
    * own dialog, shows a second one here. Any Throwable from fetching the controller or from
    * doTest is caught and shown with its toString text.
    */
   private void menuDoTest(TestRequest testRequest) {
      try {
       CalibrationController calibrationController = SystemInterface.getInstance().getCalibrationController();
       if (testRequest == null) {
             JOptionPane.showMessageDialog(null, "Attempt to send a null TestRequest to the CalbrationController");
       } else {
             calibrationController.doTest(testRequest);
       }

      } catch (Throwable t1) {
         JOptionPane.showMessageDialog(null, "GUI Error trying to communicate with Calibration Controller! [GuiMenuBar2:menuDoTest]" + t1.toString());
      }   
   }
   
   /**
    * Resolves a library test name to a TestRequest by checking the controller, then its library,
    * then the request. Each missing step shows a dialog naming it and returns null, so callers
    * must accept null. For example, a name absent from the library shows a dialog quoting that
    * name and returns null.
    */
   private TestRequest menuGetTestByName(String name) {
      
      CalibrationController cc = SystemInterface.getInstance().getCalibrationController();
      if (cc == null) {
          JOptionPane.showMessageDialog(null, "Could not get Calibration Controller");
          return null;
      }
      TestLibrary testLibrary = cc.getTestLibrary();
      if (testLibrary == null) {
          JOptionPane.showMessageDialog(null, "Could not get Test Libarary from Calibration Controller");
          return null;
      }
      TestRequest testRequest = testLibrary.getTestRequestByName(name);
      if (testRequest == null) {
          JOptionPane.showMessageDialog(null, "Could not get test with name " + name + " from library");
      }
      
      return testRequest;
   }
   /**
    * Fills the Complete Test List with one item for each name the TestLibrary reports, each
    * starting that test by name. It is public and may be called again. A menu with more than one
    * item is left as it is, while one with zero or one item is cleared and rebuilt. This lets a
    * library that was unreachable at construction be picked up later.
    */
   public void buildAutoTestsMenu() {
      if (autoTestsMenu.getItemCount() > 1) {
         return;
      }
      autoTestsMenu.removeAll();
      String[] availableTestNames;
      SystemInterface si = SystemInterface.getInstance();
      if (si != null) {
         CalibrationController cc = SystemInterface.getInstance().getCalibrationController();
         
         // If the controller or its library is missing, no items are added and the placeholder
         // below is used instead.
         if (cc != null && cc.getTestLibrary() != null) {
               availableTestNames = si.getCalibrationController().getTestLibrary().getTestNames();
               for (int i=0; i<availableTestNames.length; i++) {
                  // Copied to a final local so that each anonymous listener captures its own name;
                  // the lookup by that name happens only when the item is clicked.
                  final String name = availableTestNames[i];
                  JMenuItem m = new JMenuItem(name);
                  m.setFont(menuFont);
                  m.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                        menuDoTest(menuGetTestByName(name));
                     }
                  });
                  autoTestsMenu.add(m);
               }
         }
      } 
      // The placeholder has no listener, so clicking it does nothing. It keeps the item count at
      // one, which lets a later call clear the menu and rebuild it.
      if (autoTestsMenu.getItemCount() ==0) {
         JMenuItem m = new JMenuItem("Not available");
         m.setFont(menuFont);
         autoTestsMenu.add(m);
      }
   }
   
}
