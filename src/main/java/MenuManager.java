import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuManager extends LevelSelectScreen
{
	private GameCanvas game;
	private String[] texts = Globals.texts;
	private final String[] softKeys=
	{
		Globals.texts[18],
		Globals.texts[17]
	};
	private int[] stateKinds=
	{
		0,1,0,4,0,5,0,6,0,5,6,1,8,1,0,0,8,8,8,0,0,8
	};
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
	private Font2[][] menuActions=
	{
		{
			Globals.titleFont
		},
		{
			Globals.smallFont,Globals.smallFont,Globals.mediumFont
		},
		{
			Globals.mediumFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.boldFont,Globals.boldFont,Globals.boldFont,Globals.baseFont
		},
		{
			Globals.altFont
		},
		{
			Globals.boldFont,Globals.boldFont,Globals.baseFont,Globals.baseFont
		},
		{
			Globals.baseFont,Globals.baseFont
		},
		{
			Globals.symbolFont,Globals.symbolFont
		},
		{
			Globals.altFont,Globals.altFont
		},
		{
			Globals.altFont,Globals.altFont
		},
		{
			Globals.altFont,Globals.altFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.baseFont
		},
		{
			Globals.altFont
		},
		{
			Globals.transitionFont,Globals.transitionFont
		}
	};
	private String[][][] subTexts=
	{
		new String[0][],
		{
			softKeys,softKeys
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
			softKeys,softKeys,
			{
				texts[18],texts[17]
			}
		},
		new String[0][],
		{
			softKeys,softKeys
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
	private int[][] subValues=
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
	private int[] stateValues=
	{
		0,0,0,1,0,0,0,0,0,0,0,0,0,0,1,0,1,1,1,0,0,1
	};
	private String[] titles=
	{
		"-LANG-",texts[15],texts[0],texts[1],texts[50],texts[50],texts[52],texts[52],texts[54],texts[54],texts[54],texts[2],"-MG-",texts[27],"-RESTART-",texts[5],texts[34],texts[46],"-NEW CHALLENGE-",texts[48],texts[3],texts[6]
	};
	public static byte[][] stageFlags=new byte[3][25];
	public static byte[] flags=new byte[25];
	private boolean newGame;
	protected int savedState;
	private int backState;
	private int backSlot;
	private boolean flag;
	private boolean active;
	private boolean redraw;
	public static MenuManager instance;

	public MenuManager(GameCanvas c)
	{
		game=c;
		MenuManager.instance=this;
		System.out.println("MenuManager");
		returnAction=-100;
		pendingAction=-100;
		flag=true;
		active=false;
		redraw=false;
		Globals.menuOpen=false;
		Globals.slotFlags=new byte[25];
		Globals.slotScores=new int[25];
		for (int i=0; i < 25; i++)
		{
			Globals.slotScores[i]=1000;
		}
		if ((Globals.variant == 0) || (Globals.variant == 3))
		{
			newGame=true;
			return;
		}
		menuTexts[2][5]=Globals.playerName;
		menuCodes[2][5]=12;
		titles[12]=Globals.playerName;
	}

	public final void onEnter()
	{
		super.onEnter();
		int i=0;
		if (flag)
		{
			if (Globals.slotNames == null)
			{
				Globals.slotValues=new int[Globals.slotCount];
				Globals.slotNames=new String[Globals.slotCount];
				for (int j=0; j < Globals.slotCount; j++)
				{
					Globals.slotNames[j]="-NOBODY-";
					Globals.slotValues[j]=Globals.defaultValues[j];
				}
			}
			Globals.activeSlot=0;
			restoreSaveData();
			flags[0]=1;
			for (int j=0; j < 25; j++)
			{
				if (flags[j] > 0)
				{
					stateValues[7]=j;
				}
			}
			stageFlags[0][0]=1;
			stageFlags[1][0]=1;
			stageFlags[2][0]=1;
			pendingAction=2;
			active=true;
			subValues[11][0]=Globals.savedX;
			subValues[11][1]=Globals.savedY;
			subValues[13][0]=Globals.savedX;
			subValues[13][1]=Globals.savedY;
		}
		else
		{
			if (returnAction == -5)
			{
				pendingAction=2;
				active=true;
			}
			else
			{
				if (Globals.menuOpen)
				{
					pendingAction=13;
				}
				else
				{
					if (Globals.helpOpen)
					{
						pendingAction=31;
					}
					else
					{
						if (Globals.returning)
						{
							Globals.returning=false;
							returnToSaved();
							i=stackTop;
						}
						else
						{
							redraw=true;
							if (Globals.returning)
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
		Globals.busy=false;
		stackTop=i;
		flag=false;
	}

	private void enterState()
	{
		saveProgress();
		checkStateRedirects();
		if (pendingAction == 16)
		{
			pendingKeyTitle=texts[68];
		}
		else
		{
			if (pendingAction == 17)
			{
				pendingKeyTitle=texts[69];
			}
			else
			{
				if (pendingAction == 21)
				{
					pendingKeyTitle=texts[70];
				}
				else
				{
					if (pendingAction == 12)
					{
						pendingKeyTitle=texts[71];
					}
				}
			}
		}
		if (pendingAction == 100)
		{
			pendingAction=returnAction;
			return;
		}
		switch (pendingAction)
		{
			case -5:
				Globals.screenCode=0;
				break;
			case 170:
				showTransition(Globals.transitionFont);
				break;
			case 26:
				pendingAction=returnAction;
				openUrl();
				break;
			case 31:
				openModeMenu(Globals.menuFont);
				break;
			case 30:
			case 32:
			case 33:
				openModeMenu(Globals.dialogFont);
				break;
			case 40:
				if (pendingAction == 40)
				{
					Globals.screenCode=80;
				}
				break;
			case 41:
				Globals.stageIndex=stateValues[5];
				Globals.saveSlot=0;
				Globals.levelIndex=0;
				Globals.saves[Globals.saveSlot]=null;
				Globals.screenCode=80;
				break;
			case 44:
				Globals.returning=false;
				Globals.screenCode=82;
				break;
			case 45:
				Globals.returning=false;
				Globals.levelIndex=selected;
				Globals.screenCode=82;
				Globals.saveSlot=1;
				Globals.saves[Globals.saveSlot]=null;
				break;
			case 48:
				Globals.returning=true;
				Globals.screenCode=85;
				savedState=returnAction;
				break;
			case 49:
				Globals.returning=true;
				Globals.screenCode=85;
				pushState(2);
				savedState=2;
				break;
			case 46:
				Globals.returning=false;
				Globals.screenCode=84;
				break;
			case 47:
				Globals.stageIndex=stateValues[9];
				Globals.returning=false;
				Globals.saveSlot=2;
				Globals.saves[Globals.saveSlot]=null;
				Globals.screenCode=84;
				break;
			case 76:
				showDialog(Globals.dialogFont,titles[12],Globals.infoTitle + "\n\n" + Globals.infoBody);
				break;
			case 75:
				showDialog(Globals.dialogFont,texts[4],texts[184]);
				break;
			case 85:
				if (Globals.showExtra)
				{
					showDialog(Globals.dialogFont,texts[35],texts[66]);
				}
				else
				{
					showDialog(Globals.dialogFont,texts[35],texts[65]);
				}
				break;
			case 80:
				if (Globals.showExtra)
				{
					showDialog(Globals.dialogFont,texts[35],texts[64] + "\n\n" + texts[66]);
				}
				else
				{
					showDialog(Globals.dialogFont,texts[35],texts[63] + "\n\n" + texts[65]);
				}
				break;
			case 101:
			case 102:
				if (pendingAction == 102)
				{
					Globals.savedX=subValues[returnAction][0];
				}
				else
				{
					if (pendingAction == 101)
					{
						Globals.savedY=subValues[returnAction][1];
						Globals.moveCount=0;
					}
				}
				subValues[13][0]=Globals.savedX;
				subValues[13][1]=Globals.savedY;
				subValues[11][0]=Globals.savedX;
				subValues[11][1]=Globals.savedY;
				pendingAction=returnAction;
				break;
			case 103:
				Globals.tipsOn=(subValues[11][2] != 0);
				GameUtil.log("showTips = " + Globals.tipsOn);
				pendingAction=returnAction;
				break;
			default:
				byte[] b=null;
				if (stateKinds[pendingAction] == 6)
				{
					if (pendingAction == 7)
					{
						b=flags;
						freePlay=true;
					}
					else
					{
						Globals.stageIndex=stateValues[9];
						b=stageFlags[Globals.stageIndex];
						freePlay=false;
					}
				}
				if (redraw)
				{
					game.flushScreen();
				}
				redraw=false;
				init(stateKinds[pendingAction],titles[pendingAction],menuTexts[pendingAction],menuCodes[pendingAction],subTexts[pendingAction],subValues[pendingAction],b,menuActions[pendingAction],stateValues[pendingAction],null);
		}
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
		if ((returnAction == 13) && (code == 8))
		{
			Globals.screenCode=Globals.homeScreen;
			returnAction=-100;
		}
		else
		{
			if ((returnAction == 31) && (code == 12))
			{
				pendingAction=2;
				stackTop=0;
				game.flushScreen();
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
						Globals.screenCode=21;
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
								waitingForLoad=false;
								pendingAction=2;
								if (newGame)
								{
									pendingAction=15;
								}
								else
								{
									if (Globals.variant == 3)
									{
										pendingAction=76;
									}
									else
									{
										Globals.finishedIntro=true;
									}
								}
							}
							else
							{
								if (code == 54)
								{
									SpeechBubble.hideBubble();
									waitingForLoad=false;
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
							if (returnAction == 21)
							{
								if (code == 53)
								{
									SpeechBubble.hideBubble();
									waitingForLoad=false;
									pendingAction=111;
								}
								else
								{
									if (code == 54)
									{
										SpeechBubble.hideBubble();
										waitingForLoad=false;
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
								if (returnAction == 16)
								{
									if (code == 53)
									{
										resetProgress();
										game.flushScreen();
										SpeechBubble.hideBubble();
										waitingForLoad=false;
										int l=stateValues.length;
										for (int i=0; i < l; i++)
										{
											stateValues[i]=0;
										}
										super.handleKey(8);
										super.handleKey(8);
									}
									else
									{
										if (code == 54)
										{
											SpeechBubble.hideBubble();
											waitingForLoad=false;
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
									if ((returnAction == 17) || (returnAction == 18))
									{
										if (code == 53)
										{
											Globals.saves[backSlot]=null;
											game.flushScreen();
											stackTop-=1;
											pendingAction=backState;
											SpeechBubble.hideBubble();
											waitingForLoad=false;
										}
										else
										{
											if (code == 54)
											{
												SpeechBubble.hideBubble();
												waitingForLoad=false;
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
										if ((returnAction == 14) && ((code == 6) || (code == 5)))
										{
											if (selected == 0)
											{
												Globals.screenCode=Globals.homeScreen;
												Globals.menuOpen=false;
												Globals.saves[Globals.saveSlot]=null;
											}
											else
											{
												super.handleKey(8);
											}
										}
										else
										{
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
		recordStateValue();
	}

	public final void paint(Graphics g)
	{
		g.setColor((returnAction == -100) || (returnAction == -5) ? 0 : 1056858);
		g.fillRect(0,0,Globals.screenWidth,Globals.screenHeight);
		super.paint(g);
	}

	private void returnToSaved()
	{
		while (actionStack[stackTop] != savedState)
		{
			stackTop-=1;
		}
		pendingAction=actionStack[stackTop];
		stackTop-=1;
	}

	private void checkStateRedirects()
	{
		if (pendingAction == 4)
		{
			backState=5;
			backSlot=0;
			stateValues[4]=0;
			if (Globals.saves[0] == null)
			{
				pendingAction=5;
			}
		}
		if (pendingAction == 8)
		{
			backState=9;
			backSlot=2;
			stateValues[8]=0;
			if (Globals.saves[2] == null)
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
			Globals.stageIndex=stateValues[9];
			int i=unlockedCounts[Globals.stageIndex];
			if (stageFlags[Globals.stageIndex][i] == 0)
			{
				Globals.levelIndex=i - 1;
				pendingAction=47;
			}
		}
		if (pendingAction == 6)
		{
			backState=7;
			backSlot=1;
			stateValues[pendingAction]=0;
			if (Globals.saves[1] == null)
			{
				pendingAction=7;
			}
		}
		if (pendingAction == 111)
		{
			Globals.levelData=null;
			Globals.menuOpen=false;
			Globals.dirty=true;
			Globals.moveCount=0;
			stackTop=0;
			game.flushScreen();
			pendingAction=2;
		}
	}

	private void recordStateValue()
	{
		if ((returnAction == pendingAction) && (returnAction >= 0) && (returnAction < stateValues.length))
		{
			if ((mode == 2) && (selected >= 100))
			{
				stateValues[returnAction]=((animFrame * 4) * 5);
			}
			else
			{
				stateValues[returnAction]=selected;
			}
		}
	}

	public final void saveProgress()
	{
		Globals.saves[3]=buildSaveData();
	}

	private byte[] buildSaveData()
	{
		byte[] r=null;
		try
		{
			ByteArrayOutputStream d=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(d);
			for (int i=0; i < 25; i++)
			{
				out.writeByte(flags[i]);
			}
			for (int i=0; i < 25; i++)
			{
				out.writeByte(Globals.slotFlags[i]);
			}
			for (int i=0; i < 25; i++)
			{
				out.writeShort(Globals.slotScores[i]);
			}
			for (int i=0; i < 3; i++)
			{
				for (int j=0; j < 25; j++)
				{
					out.writeByte(stageFlags[i][j]);
				}
			}
			out.writeByte(subValues[11][2]);
			for (int i=0; i < 3; i++)
			{
				for (int j=0; j < Globals.slotCount; j++)
				{
					out.writeUTF(Globals.slotLabels[i][j]);
					out.writeShort(Globals.slotStats[i][j]);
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

	private boolean restoreSaveData()
	{
		byte[] b;
		if ((b=Globals.saves[3]) == null)
		{
			menuCodes[1][2]=49;
			resetProgress();
			return false;
		}
		try
		{
			ByteArrayInputStream d=new ByteArrayInputStream(b);
			DataInputStream i=new DataInputStream(d);
			flags=new byte[25];
			for (int j=0; j < 25; j++)
			{
				flags[j]=i.readByte();
			}
			Globals.slotFlags=new byte[25];
			for (int j=0; j < 25; j++)
			{
				Globals.slotFlags[j]=i.readByte();
			}
			Globals.slotScores=new int[25];
			for (int j=0; j < 25; j++)
			{
				Globals.slotScores[j]=i.readShort();
			}
			for (int j=0; j < 3; j++)
			{
				for (int k=0; k < 25; k++)
				{
					stageFlags[j][k]=i.readByte();
				}
			}
			subValues[11][2]=i.readByte();
			Globals.tipsOn=(subValues[11][2] != 0);
			Globals.slotStats=new int[3][Globals.slotCount];
			Globals.slotLabels=new String[3][Globals.slotCount];
			for (int j=0; j < 3; j++)
			{
				for (int k=0; k < Globals.slotCount; k++)
				{
					Globals.slotLabels[j][k]=i.readUTF();
					Globals.slotStats[j][k]=i.readShort();
				}
			}
			i.close();
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	private void openUrl()
	{
		try
		{
			((MIDlet)game.midlet).platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void resetProgress()
	{
		subValues[11][2]=1;
		Globals.tipsOn=true;
		int l=Globals.saves.length;
		for (int i=0; i < l; i++)
		{
			Globals.saves[i]=null;
		}
		for (int i=0; i < 25; i++)
		{
			flags[i]=0;
		}
		flags[0]=1;
		stateValues[7]=0;
		Globals.slotScores=new int[25];
		for (int i=0; i < 25; i++)
		{
			Globals.slotScores[i]=1000;
		}
		for (int i=0; i < 3; i++)
		{
			for (int j=0; j < 25; j++)
			{
				stageFlags[i][j]=0;
			}
		}
		stageFlags[0][0]=1;
		for (int i=0; i < 3; i++)
		{
			stageFlags[1][i]=1;
		}
		for (int i=0; i < 6; i++)
		{
			stageFlags[2][i]=1;
		}
		Globals.slotStats=new int[3][Globals.slotCount];
		Globals.slotLabels=new String[3][Globals.slotCount];
		for (int i=0; i < 3; i++)
		{
			for (int j=0; j < Globals.slotCount; j++)
			{
				Globals.slotLabels[i][j]="---";
				Globals.slotStats[i][j]=Globals.defaultStats[i][j];
			}
		}
	}
}
