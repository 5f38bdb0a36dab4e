/*
 * Runs a menu state machine on top of LevelSelectScreen and keeps the player's unlocks, best
 * times, hint flag and high scores. Parallel tables indexed by a state number from 0 to 21
 * describe each menu. When pendingAction differs from returnAction, update calls enterState, which
 * saves progress and applies redirects. enterState then either performs a one-off action (starting
 * a mode, opening a dialog, changing a setting) or passes that state's table rows to init.
 * handleKey handles keys for dialog states itself and forwards the rest to the base class.
 * Progress is serialized into GameConfig.savedStates[3] and read back on the first onEnter.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class MenuManager extends LevelSelectScreen
{
	/**
	 * Used to persist state through saveState and to reach the midlet for platformRequest.
	 */
	private GameCanvas canvas;
	private String[] texts = GameConfig.langStrings;
	/**
	 * Shared two-label row for the toggle items of optionLabels.
	 */
	private final String[] offOnLabels=
	{
		GameConfig.langStrings[18],
		GameConfig.langStrings[17]
	};
	/**
	 * Kind passed as the first argument to init for each state; enterState supplies an unlock byte
	 * array only for kind 6, which is states 7 and 10.
	 */
	private int[] stateKinds=
	{
		0,1,0,4,0,5,0,6,0,5,6,1,8,1,0,0,8,8,8,0,0,8
	};
	/**
	 * Item captions per state; the rows of this and the following tables at the same index
	 * describe one menu and are handed to init together.
	 */
	private String[][] menuTexts=
	{
		{"ENGLISH","FRENCH"},
		{texts[15],texts[16],texts[30]},
		{texts[1],texts[182],texts[9],texts[2],texts[3],texts[4]},
		{texts[50],texts[52],texts[54]},
		{texts[28],texts[46]},
		{texts[11],texts[12],texts[13]},
		{texts[28],texts[46]},
		{texts[11],texts[12],texts[13],texts[3]},
		{texts[28],texts[46]},
		{texts[11],texts[12],texts[13]},
		{texts[11],texts[12],texts[13],texts[3]},
		{texts[15],texts[16],texts[55],texts[34]},
		{texts[19],texts[20]},
		{texts[15],texts[16],texts[35],texts[6]},
		{texts[19],texts[20]},
		{texts[183]},
		{texts[19],texts[20]},
		{texts[19],texts[20]},
		{texts[19],texts[20]},
		{texts[50],texts[52],texts[54]},
		{texts[8],texts[35]},
		{texts[19],texts[20]}
	};
	private Font2[][] menuKeys=
	{
		{
			GameConfig.keysSelect
		},
		{
			GameConfig.keysChangeExit,GameConfig.keysChangeExit,GameConfig.keysSelectExit
		},
		{
			GameConfig.keysSelectExit
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysChangeBack,GameConfig.keysChangeBack,GameConfig.keysChangeBack,GameConfig.keysSelectBack
		},
		{
			GameConfig.keysYesNo
		},
		{
			GameConfig.keysChangeBack,GameConfig.keysChangeBack,GameConfig.keysSelectBack,GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack,GameConfig.keysSelectBack
		},
		{
			GameConfig.keysBackSelect,GameConfig.keysBackSelect
		},
		{
			GameConfig.keysYesNo,GameConfig.keysYesNo
		},
		{
			GameConfig.keysYesNo,GameConfig.keysYesNo
		},
		{
			GameConfig.keysYesNo,GameConfig.keysYesNo
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysSelectBack
		},
		{
			GameConfig.keysYesNo
		},
		{
			GameConfig.keysMoreGames,GameConfig.keysMoreGames
		}
	};
	/**
	 * Only states 11 and 13 have toggle label rows; every other state gets an empty array.
	 */
	private String[][][] optionLabels=
	{
		new String[0][],
		{
			offOnLabels,offOnLabels
		},
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		{
			offOnLabels,offOnLabels,
			{
				texts[18],texts[17]
			}
		},
		new String[0][],
		{
			offOnLabels,offOnLabels
		},
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][],
		new String[0][]
	};
	/**
	 * Current toggle values for states 11 and 13; columns 0 and 1 mirror GameConfig.musicLevel and
	 * effectsLevel in both rows, and [11][2] is the hint flag stored in the save data.
	 */
	private int[][] optionSettings=
	{
		new int[0],
		{
			0,0
		},
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		{
			0,0,0
		},
		new int[0],
		{
			0,0
		},
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0]
	};
	/**
	 * Per-item codes in the numbering enterState switches on: values below 22 name a menu state,
	 * the rest are actions; for example 102 and 101 sit beside the first two toggles of states 11
	 * and 13. Entries [1][2] and [2][5] are rewritten at runtime.
	 */
	private int[][] menuCodes=
	{
		{
			-5,-5
		},
		{
			102,101,2
		},
		{
			3,26,30,11,20,75
		},
		{
			4,6,8
		},
		{
			40,17
		},
		{
			41,41,41
		},
		{
			44,17
		},
		{
			45,45
		},
		{
			46,17
		},
		{
			10,10,10
		},
		{
			47
		},
		{
			102,101,103,16
		},
		{
			160,160
		},
		{
			102,101,85,21
		},
		{
			25,150
		},
		{
			160,160
		},
		{
			160,160
		},
		{
			160,160
		},
		{
			160,160
		},
		{
			30,32,33
		},
		{
			48,80
		},
		{
			160,160
		}
	};
	/**
	 * Cursor position remembered per state and passed to init; [5] and [9] are also read as the
	 * chosen difficulty, and [7] is set to the furthest unlocked free-play level.
	 */
	private int[] lastSelected=
	{
		0,0,0,1,0,0,0,0,0,0,0,0,0,0,1,0,1,1,1,0,0,1
	};
	private String[] titles=
	{
		"-LANG-",texts[15],texts[0],texts[1],texts[50],texts[50],texts[52],texts[52],texts[54],texts[54],texts[54],texts[2],"-MG-",texts[27],"-RESTART-",texts[5],texts[34],texts[46],"-NEW CHALLENGE-",texts[48],texts[3],texts[6]
	};
	/**
	 * Unlock flags by difficulty (3) and level (25); nonzero means the level is available.
	 */
	public static byte[][] challengeUnlocked=new byte[3][25];
	public static byte[] freePlayUnlocked=new byte[25];
	/**
	 * True only when operatorMode is 0 or 3; decides where confirming state 12 leads.
	 */
	private boolean newGame;
	/**
	 * State code that returnToSaved unwinds the stack to; it is set when tutorialRunning is
	 * switched on.
	 */
	protected int savedState;
	/**
	 * Set by checkStateRedirects for the mode being entered: the state to open, and the
	 * savedStates slot to clear, when state 17 or 18 is confirmed.
	 */
	private int backState;
	private int backSlot;
	private boolean firstEnter;
	private boolean active;
	/**
	 * Makes the next menu built by enterState's default branch call canvas.saveState once.
	 */
	private boolean saveOnEnter;
	public static MenuManager instance;

	/**
	 * The value -100 in both returnAction and pendingAction means there is no state yet, so update
	 * does nothing until onEnter picks one.
	 */
	public MenuManager(GameCanvas c)
	{
		canvas=c;
		MenuManager.instance=this;
		System.out.println("MenuManager");
		returnAction=-100;
		pendingAction=-100;
		firstEnter=true;
		active=false;
		saveOnEnter=false;
		GameConfig.gameOnHold=false;
		GameConfig.slotFlags=new byte[25];
		GameConfig.bestTimes=new int[25];
		for (int i=0; i < 25; i++)
		{
			GameConfig.bestTimes[i]=1000;
		}
		// Operator modes other than 0 and 3 replace the sixth main-menu item with the operator
		// entry, which leads to state 12, and retitle state 12.
		if ((GameConfig.operatorMode == 0) || (GameConfig.operatorMode == 3))
		{
			newGame=true;
			return;
		}
		menuTexts[2][5]=GameConfig.operatorMenu;
		menuCodes[2][5]=12;
		titles[12]=GameConfig.operatorMenu;
	}

	/**
	 * Chooses the state to open each time the screen is entered; the first entry also loads or
	 * resets progress and syncs the option rows.
	 */
	public final void onEnter()
	{
		super.onEnter();
		int i=0;
		if (firstEnter)
		{
			if (GameConfig.slotNames == null)
			{
				GameConfig.slotValues=new int[GameConfig.highScoreCount];
				GameConfig.slotNames=new String[GameConfig.highScoreCount];
				for (int j=0; j < GameConfig.highScoreCount; j++)
				{
					GameConfig.slotNames[j]="-NOBODY-";
					GameConfig.slotValues[j]=GameConfig.scoreTiers[j];
				}
			}
			GameConfig.saveSlot=0;
			restoreSaveData();
			freePlayUnlocked[0]=1;
			// After restoring, lastSelected[7] ends on the highest unlocked free-play index; for
			// example, flags 1,1,0,1 give 3.
			for (int j=0; j < 25; j++)
			{
				if (freePlayUnlocked[j] > 0)
				{
					lastSelected[7]=j;
				}
			}
			// The first level of each difficulty is always made available, whatever the save data
			// held.
			challengeUnlocked[0][0]=1;
			challengeUnlocked[1][0]=1;
			challengeUnlocked[2][0]=1;
			pendingAction=2;
			active=true;
			optionSettings[11][0]=GameConfig.musicLevel;
			optionSettings[11][1]=GameConfig.effectsLevel;
			optionSettings[13][0]=GameConfig.musicLevel;
			optionSettings[13][1]=GameConfig.effectsLevel;
		}
		else
		{
			// The screen was left through case -5, so re-entry goes back to the main menu.
			if (returnAction == -5)
			{
				pendingAction=2;
				active=true;
			}
			else
			{
				// Order matters: a held game reopens state 13, an ended arcade run shows the
				// scores (31), and a set tutorialRunning unwinds the stack. Otherwise the main
				// menu opens and the next menu built triggers a save.
				if (GameConfig.gameOnHold)
				{
					pendingAction=13;
				}
				else
				{
					if (GameConfig.arcadeEnded)
					{
						pendingAction=31;
					}
					else
					{
						if (GameConfig.tutorialRunning)
						{
							GameConfig.tutorialRunning=false;
							returnToSaved();
							// i takes the current stackTop so the assignment below keeps the
							// unwound stack; every other branch leaves i at 0 and empties it.
							i=stackTop;
						}
						else
						{
							saveOnEnter=true;
							if (GameConfig.tutorialRunning)
							{
								returnToSaved();
								i=stackTop;
							}
							else
							{
								pendingAction=2;
							}
						}
					}
				}
			}
		}
		GameConfig.busy=false;
		stackTop=i;
		firstEnter=false;
	}

	private void enterState()
	{
		// Progress is re-serialized on every state change, before redirects can alter
		// pendingAction.
		saveProgress();
		checkStateRedirects();
		if (pendingAction == 16)
		{
			bubbleText=texts[68];
		}
		else
		{
			if (pendingAction == 17)
			{
				bubbleText=texts[69];
			}
			else
			{
				if (pendingAction == 21)
				{
					bubbleText=texts[70];
				}
				else
				{
					if (pendingAction == 12)
					{
						bubbleText=texts[71];
					}
				}
			}
		}
		// Code 100 cancels the transition by restoring the previous state, so returnAction stays
		// as it was.
		if (pendingAction == 100)
		{
			pendingAction=returnAction;
			return;
		}
		switch (pendingAction)
		{
			case -5:
				GameConfig.screenState=0;
				break;
			case 170:
				showTransition(GameConfig.keysMoreGames);
				break;
			// Opens the external page and stays on the current menu, because pendingAction is
			// restored before returnAction is set below.
			case 26:
				pendingAction=returnAction;
				openUrl();
				break;
			case 31:
				openHighScores(GameConfig.keysOk);
				break;
			case 30:
			case 32:
			case 33:
				openHighScores(GameConfig.keysBack);
				break;
			case 40:
				if (pendingAction == 40)
				{
					GameConfig.screenState=80;
				}
				break;
			// Starts a fresh run in slot 0 at level 0 with the difficulty chosen in state 5;
			// clearing the slot drops any run that could be continued.
			case 41:
				GameConfig.difficulty=lastSelected[5];
				GameConfig.saveSlot=0;
				GameConfig.levelIndex=0;
				GameConfig.savedStates[GameConfig.saveSlot]=null;
				GameConfig.screenState=80;
				break;
			case 44:
				GameConfig.tutorialRunning=false;
				GameConfig.screenState=82;
				break;
			// Starts play at the chosen entry (selected) in slot 1, discarding that slot's saved
			// run.
			case 45:
				GameConfig.tutorialRunning=false;
				GameConfig.levelIndex=selected;
				GameConfig.screenState=82;
				GameConfig.saveSlot=1;
				GameConfig.savedStates[GameConfig.saveSlot]=null;
				break;
			// savedState records the launching menu so that onEnter can unwind back to it through
			// returnToSaved.
			case 48:
				GameConfig.tutorialRunning=true;
				GameConfig.screenState=85;
				savedState=returnAction;
				break;
			// Reached from state 1 when no save data existed, after menuCodes[1][2] was set to 49;
			// pushing 2 makes the unwind end on the main menu.
			case 49:
				GameConfig.tutorialRunning=true;
				GameConfig.screenState=85;
				pushState(2);
				savedState=2;
				break;
			case 46:
				GameConfig.tutorialRunning=false;
				GameConfig.screenState=84;
				break;
			// Starts a fresh run in slot 2 with the difficulty chosen in state 9.
			case 47:
				GameConfig.difficulty=lastSelected[9];
				GameConfig.tutorialRunning=false;
				GameConfig.saveSlot=2;
				GameConfig.savedStates[GameConfig.saveSlot]=null;
				GameConfig.screenState=84;
				break;
			case 76:
				showDialog(GameConfig.keysBack,titles[12],GameConfig.operatorPrompt + "\n\n" + GameConfig.infoBody);
				break;
			case 75:
				showDialog(GameConfig.keysBack,texts[4],texts[184]);
				break;
			case 85:
				if (GameConfig.infoVisible)
				{
					showDialog(GameConfig.keysBack,texts[35],texts[66]);
				}
				else
				{
					showDialog(GameConfig.keysBack,texts[35],texts[65]);
				}
				break;
			case 80:
				if (GameConfig.infoVisible)
				{
					showDialog(GameConfig.keysBack,texts[35],texts[64] + "\n\n" + texts[66]);
				}
				else
				{
					showDialog(GameConfig.keysBack,texts[35],texts[63] + "\n\n" + texts[65]);
				}
				break;
			// Applies the changed music or effects value from the current option menu and copies
			// both into rows 11 and 13 so the two option menus agree. It then stays on the same
			// menu.
			case 101:
			case 102:
				if (pendingAction == 102)
				{
					GameConfig.musicLevel=optionSettings[returnAction][0];
				}
				else
				{
					if (pendingAction == 101)
					{
						GameConfig.effectsLevel=optionSettings[returnAction][1];
						GameConfig.moveCount=0;
					}
				}
				optionSettings[13][0]=GameConfig.musicLevel;
				optionSettings[13][1]=GameConfig.effectsLevel;
				optionSettings[11][0]=GameConfig.musicLevel;
				optionSettings[11][1]=GameConfig.effectsLevel;
				pendingAction=returnAction;
				break;
			case 103:
				GameConfig.showHints=(optionSettings[11][2] != 0);
				GameUtil.log("showTips = " + GameConfig.showHints);
				pendingAction=returnAction;
				break;
			// Any other code is a menu state from 0 to 21 and indexes every table. Kind 6 states
			// get the free-play flags for state 7, and the current difficulty's challenge flags
			// otherwise.
			default:
				byte[] b=null;
				if (stateKinds[pendingAction] == 6)
				{
					if (pendingAction == 7)
					{
						b=freePlayUnlocked;
						freePlay=true;
					}
					else
					{
						GameConfig.difficulty=lastSelected[9];
						b=challengeUnlocked[GameConfig.difficulty];
						freePlay=false;
					}
				}
				if (saveOnEnter)
				{
					canvas.saveState();
				}
				saveOnEnter=false;
				init(stateKinds[pendingAction],titles[pendingAction],menuTexts[pendingAction],menuCodes[pendingAction],optionLabels[pendingAction],optionSettings[pendingAction],b,menuKeys[pendingAction],lastSelected[pendingAction],null);
		}
		// Marks the state as entered, so update stops calling enterState until pendingAction
		// changes again.
		returnAction=pendingAction;
	}

	public final void update()
	{
		super.update();
		if (returnAction != pendingAction)
		{
			enterState();
		}
	}

	/**
	 * Dialog-like states are handled here before the base class sees the key. In each, 53
	 * confirms, 54 forwards code 8 to the base handler, and 5 works the speech bubble; the
	 * selection is recorded after every key that gets past the two guards.
	 */
	public final void handleKey(int code)
	{
		if (!active)
		{
			return;
		}
		if (pendingInput)
		{
			return;
		}
		// Leaves to the home screen; -100 marks that no state is current, and paint then draws
		// black.
		if ((returnAction == 13) && (code == 8))
		{
			GameConfig.screenState=GameConfig.homeScreen;
			returnAction=-100;
		}
		else
		{
			// Acknowledging the end-of-arcade scores returns to the main menu with an empty stack
			// and persists the state.
			if ((returnAction == 31) && (code == 12))
			{
				pendingAction=2;
				stackTop=0;
				canvas.saveState();
			}
			else
			{
				if ((returnAction == 15) && ((code == 6) || (code == 5)))
				{
					if (selected == 0)
					{
						pendingAction=170;
					}
					else
					{
						super.handleKey(8);
					}
				}
				else
				{
					if (returnAction == 170)
					{
						GameConfig.screenState=21;
						if (code == 125)
						{
							openUrl();
						}
					}
					else
					{
						if (returnAction == 12)
						{
							if (code == 53)
							{
								SpeechBubble.hideBubble();
								bubbleOpen=false;
								pendingAction=2;
								// After state 12 is confirmed, newGame leads to state 15,
								// operatorMode 3 leads to dialog 76, and any other case opens the
								// main menu with introDone set.
								if (newGame)
								{
									pendingAction=15;
								}
								else
								{
									if (GameConfig.operatorMode == 3)
									{
										pendingAction=76;
									}
									else
									{
										GameConfig.introDone=true;
									}
								}
							}
							else
							{
								if (code == 54)
								{
									SpeechBubble.hideBubble();
									bubbleOpen=false;
									super.handleKey(8);
								}
								else
								{
									// Key 5 while isRevealing returns true turns to the next page
									// if one remains; otherwise it sets charCount to 10000.
									if (code == 5)
									{
										if (SpeechBubble.instance.isRevealing())
										{
											if (SpeechBubble.instance.pageIndex < (SpeechBubble.instance.pageCount - 1))
											{
												SpeechBubble.instance.pageIndex+=1;
											}
										}
										else
										{
											SpeechBubble.instance.charCount=10000;
										}
									}
								}
							}
						}
						else
						{
							if (returnAction == 21)
							{
								if (code == 53)
								{
									SpeechBubble.hideBubble();
									bubbleOpen=false;
									// Code 111 is handled by checkStateRedirects on the next
									// enterState.
									pendingAction=111;
								}
								else
								{
									if (code == 54)
									{
										SpeechBubble.hideBubble();
										bubbleOpen=false;
										super.handleKey(8);
									}
									else
									{
										if (code == 5)
										{
											if (SpeechBubble.instance.isRevealing())
											{
												if (SpeechBubble.instance.pageIndex < (SpeechBubble.instance.pageCount - 1))
												{
													SpeechBubble.instance.pageIndex+=1;
												}
											}
											else
											{
												SpeechBubble.instance.charCount=10000;
											}
										}
									}
								}
							}
							else
							{
								// Confirms a full reset: progress and every remembered cursor are
								// cleared and saved, then two code-8 steps are forwarded to the
								// base handler.
								if (returnAction == 16)
								{
									if (code == 53)
									{
										resetProgress();
										canvas.saveState();
										SpeechBubble.hideBubble();
										bubbleOpen=false;
										int l=lastSelected.length;
										for (int i=0; i < l; i++)
										{
											lastSelected[i]=0;
										}
										super.handleKey(8);
										super.handleKey(8);
									}
									else
									{
										if (code == 54)
										{
											SpeechBubble.hideBubble();
											bubbleOpen=false;
											super.handleKey(8);
										}
										else
										{
											if (code == 5)
											{
												if (SpeechBubble.instance.isRevealing())
												{
													if (SpeechBubble.instance.pageIndex < (SpeechBubble.instance.pageCount - 1))
													{
														SpeechBubble.instance.pageIndex+=1;
													}
												}
												else
												{
													SpeechBubble.instance.charCount=10000;
												}
											}
										}
									}
								}
								else
								{
									// Confirms discarding the saved run of the mode recorded by
									// checkStateRedirects: its slot is cleared and persisted, one
									// stack entry is dropped, and backState opens.
									if ((returnAction == 17) || (returnAction == 18))
									{
										if (code == 53)
										{
											GameConfig.savedStates[backSlot]=null;
											canvas.saveState();
											stackTop-=1;
											pendingAction=backState;
											SpeechBubble.hideBubble();
											bubbleOpen=false;
										}
										else
										{
											if (code == 54)
											{
												SpeechBubble.hideBubble();
												bubbleOpen=false;
												super.handleKey(8);
											}
											else
											{
												if (code == 5)
												{
													if (SpeechBubble.instance.isRevealing())
													{
														if (SpeechBubble.instance.pageIndex < (SpeechBubble.instance.pageCount - 1))
														{
															SpeechBubble.instance.pageIndex+=1;
														}
													}
													else
													{
														SpeechBubble.instance.charCount=10000;
													}
												}
											}
										}
									}
									else
									{
										// In state 14, item 0 leaves to the home screen and
										// discards the held run's slot; any other item forwards
										// code 8.
										if ((returnAction == 14) && ((code == 6) || (code == 5)))
										{
											if (selected == 0)
											{
												GameConfig.screenState=GameConfig.homeScreen;
												GameConfig.gameOnHold=false;
												GameConfig.savedStates[GameConfig.saveSlot]=null;
											}
											else
											{
												super.handleKey(8);
											}
										}
										else
										{
											// Code 9 from any other state opens state 15 after
											// pushing the current state.
											if (code == 9)
											{
												pushState(returnAction);
												pendingAction=15;
											}
											else
											{
												super.handleKey(code);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		recordSelection();
	}

	public final void paint(Graphics g)
	{
		g.setColor((returnAction == -100) || (returnAction == -5) ? 0 : 1056858);
		g.fillRect(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
		super.paint(g);
	}

	/**
	 * Pops entries until actionStack holds savedState, makes that the next state and pops it as
	 * well. savedState must be on the stack, because the loop has no lower bound.
	 */
	private void returnToSaved()
	{
		while (actionStack[stackTop] != savedState)
		{
			stackTop-=1;
		}
		pendingAction=actionStack[stackTop];
		stackTop-=1;
	}

	/**
	 * For mode menus 4, 8 and 6, records the state and slot that a discard confirmation uses, and
	 * skips to the follow-on state when that slot holds no run; for example, 4 with savedStates[0]
	 * null becomes 5.
	 */
	private void checkStateRedirects()
	{
		if (pendingAction == 4)
		{
			backState=5;
			backSlot=0;
			lastSelected[4]=0;
			if (GameConfig.savedStates[0] == null)
			{
				pendingAction=5;
			}
		}
		if (pendingAction == 8)
		{
			backState=9;
			backSlot=2;
			lastSelected[8]=0;
			if (GameConfig.savedStates[2] == null)
			{
				pendingAction=9;
			}
		}
		if (pendingAction == 10)
		{
			// levels unlocked per stage after a reset
			int[] unlockedCounts=
			{
				1,3,6
			};
			GameConfig.difficulty=lastSelected[9];
			int i=unlockedCounts[GameConfig.difficulty];
			// If the level just past the ones a reset unlocks is still locked, the list is skipped
			// and play starts at the last unlocked one: difficulty 1 gives i=3, and a locked level
			// 3 starts level 2.
			if (challengeUnlocked[GameConfig.difficulty][i] == 0)
			{
				GameConfig.levelIndex=i - 1;
				pendingAction=47;
			}
		}
		if (pendingAction == 6)
		{
			backState=7;
			backSlot=1;
			lastSelected[pendingAction]=0;
			if (GameConfig.savedStates[1] == null)
			{
				pendingAction=7;
			}
		}
		// Code 111 ends the held game: it clears map data and the stack, requests and performs a
		// save, and returns to the main menu.
		if (pendingAction == 111)
		{
			GameConfig.mapData=null;
			GameConfig.gameOnHold=false;
			GameConfig.saveRequested=true;
			GameConfig.moveCount=0;
			stackTop=0;
			canvas.saveState();
			pendingAction=2;
		}
	}

	/**
	 * Only records once the state has settled and lies within the tables' range.
	 */
	private void recordSelection()
	{
		if ((returnAction == pendingAction) && (returnAction >= 0) && (returnAction < lastSelected.length))
		{
			// In mode 2, a selected value of 100 or more stores the first index of the current
			// page, at 20 per page: gridPage 2 stores 40.
			if ((mode == 2) && (selected >= 100))
			{
				lastSelected[returnAction]=((gridPage * 4) * 5);
			}
			else
			{
				lastSelected[returnAction]=selected;
			}
		}
	}

	public final void saveProgress()
	{
		GameConfig.savedStates[3]=buildSaveData();
	}

	/**
	 * Layout, which restoreSaveData reads in the same order: 25 free-play bytes, 25 slotFlags
	 * bytes, 25 bestTimes shorts, 75 challenge bytes, one hint byte, then per difficulty
	 * highScoreCount UTF names with short scores. If writing throws, the previous blob is
	 * returned.
	 */
	private byte[] buildSaveData()
	{
		byte[] r=GameConfig.savedStates[3];
		try
		{
			ByteArrayOutputStream d=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(d);
			for (int i=0; i < 25; i++)
			{
				out.writeByte(freePlayUnlocked[i]);
			}
			for (int i=0; i < 25; i++)
			{
				out.writeByte(GameConfig.slotFlags[i]);
			}
			for (int i=0; i < 25; i++)
			{
				// writeShort keeps the low 16 bits and readShort sign-extends, so only values from
				// -32768 to 32767 read back as written.
				out.writeShort(GameConfig.bestTimes[i]);
			}
			for (int i=0; i < 3; i++)
			{
				for (int j=0; j < 25; j++)
				{
					out.writeByte(challengeUnlocked[i][j]);
				}
			}
			out.writeByte(optionSettings[11][2]);
			for (int i=0; i < 3; i++)
			{
				for (int j=0; j < GameConfig.highScoreCount; j++)
				{
					out.writeUTF(GameConfig.highScoreNames[i][j]);
					out.writeShort(GameConfig.highScores[i][j]);
				}
			}
			out.flush();
			r=d.toByteArray();
			out.close();
		}
		catch (Exception e)
		{
		}
		return r;
	}

	/**
	 * Returns true only when the whole blob was read. With no blob or a read failure, it points
	 * the third item of state 1 at code 49 and resets progress.
	 */
	private boolean restoreSaveData()
	{
		byte[] b;
		if ((b=GameConfig.savedStates[3]) == null)
		{
			menuCodes[1][2]=49;
			resetProgress();
			return false;
		}
		try
		{
			ByteArrayInputStream d=new ByteArrayInputStream(b);
			DataInputStream i=new DataInputStream(d);
			// freePlayUnlocked and the score tables get new arrays, while the challengeUnlocked
			// rows are filled in place.
			freePlayUnlocked=new byte[25];
			for (int j=0; j < 25; j++)
			{
				freePlayUnlocked[j]=i.readByte();
			}
			GameConfig.slotFlags=new byte[25];
			for (int j=0; j < 25; j++)
			{
				GameConfig.slotFlags[j]=i.readByte();
			}
			GameConfig.bestTimes=new int[25];
			for (int j=0; j < 25; j++)
			{
				GameConfig.bestTimes[j]=i.readShort();
			}
			for (int j=0; j < 3; j++)
			{
				for (int k=0; k < 25; k++)
				{
					challengeUnlocked[j][k]=i.readByte();
				}
			}
			optionSettings[11][2]=i.readByte();
			GameConfig.showHints=(optionSettings[11][2] != 0);
			GameConfig.highScores=new int[3][GameConfig.highScoreCount];
			GameConfig.highScoreNames=new String[3][GameConfig.highScoreCount];
			for (int j=0; j < 3; j++)
			{
				for (int k=0; k < GameConfig.highScoreCount; k++)
				{
					GameConfig.highScoreNames[j][k]=i.readUTF();
					GameConfig.highScores[j][k]=i.readShort();
				}
			}
			i.close();
			return true;
		}
		catch (Exception e)
		{
			menuCodes[1][2]=49;
			resetProgress();
		}
		return false;
	}

	/**
	 * Asks the platform, through the midlet, to open a fixed web address; failures are only
	 * printed.
	 */
	private void openUrl()
	{
		try
		{
			canvas.midlet.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Restores new-player progress: hints on, every savedStates entry cleared (including the blob
	 * in slot 3), free-play level 0 and best times of 1000. Challenge levels 1, 3 and 6 are
	 * unlocked for the three difficulties, and high scores get default values named ---.
	 */
	private void resetProgress()
	{
		optionSettings[11][2]=1;
		GameConfig.showHints=true;
		int l=GameConfig.savedStates.length;
		for (int i=0; i < l; i++)
		{
			GameConfig.savedStates[i]=null;
		}
		for (int i=0; i < 25; i++)
		{
			freePlayUnlocked[i]=0;
		}
		freePlayUnlocked[0]=1;
		lastSelected[7]=0;
		GameConfig.bestTimes=new int[25];
		for (int i=0; i < 25; i++)
		{
			GameConfig.bestTimes[i]=1000;
		}
		for (int i=0; i < 3; i++)
		{
			for (int j=0; j < 25; j++)
			{
				challengeUnlocked[i][j]=0;
			}
		}
		challengeUnlocked[0][0]=1;
		for (int i=0; i < 3; i++)
		{
			challengeUnlocked[1][i]=1;
		}
		for (int i=0; i < 6; i++)
		{
			challengeUnlocked[2][i]=1;
		}
		GameConfig.highScores=new int[3][GameConfig.highScoreCount];
		GameConfig.highScoreNames=new String[3][GameConfig.highScoreCount];
		for (int i=0; i < 3; i++)
		{
			for (int j=0; j < GameConfig.highScoreCount; j++)
			{
				GameConfig.highScoreNames[i][j]="---";
				GameConfig.highScores[i][j]=GameConfig.defaultHighScores[i][j];
			}
		}
	}
}
