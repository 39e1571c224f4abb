package unnamed;
import javax.microedition.lcdui.Image;

import main.MainMidlet;


public final class GameScreen extends BaseCanvas {
	private int lastFrameTime;
	/**
	 * This holds the screen that 12 and 20 return to. The code sets it only to 6, 15 or 16.
	 */
	private int elapsedTicks;

	private int mode = 0;
	/**
	 * This is overwritten with currentCell.getHealth() when the fight is restarted from phase 9 of
	 * screen 15.
	 */
	private int groundLevel = 95 ;
	private int menuIndex = 0;
	private int itemCount = 6;
	private int comboCount = 0;
	private int counterM = 0;
	private int counterN = 0;
	
	private MainMidlet midlet;
	private String[] winMessages={
																"0：胜利,击倒人数："
															
														  };
										
	private String currentMessage = null;
	private int messageIndex = 0;
	private int scrollOffset = 0;

	private Image backImage = null;
	private Image cursorOverlay = null;
		
	private Sprite[] playerSprites = new Sprite[3];
	private Sprite[] effectSprites = new Sprite[3];
	private ActionState currentCell = null;
	private ActionState enemyData = null;
	private int flashCounter;
	/**
	 * This is incremented each time the win messages finish, and cleared when leaving the fight
	 * from phases 8 or 9.
	 */
	private int delay = 0;
	private int phase;
	public final void keyPressed(int key) {

			// The key's bit is added to keyStates before the screen dispatch, so the held set is
			// updated even on screens that ignore the key.
			int keyMask = keyMask(key);
			keyStates |= keyMask;
			
			// lastFrameTime selects the current screen. Each case handles only the keys that
			// screen reacts to, and changes screen by assigning lastFrameTime.
			switch(lastFrameTime) {
				
				case 2:
					switch(keyMask) {
						case 1:
						case 4:
							menuIndex--;
							break;
						case 2:
						case 8:
							menuIndex++;
							break;
						// In the menu, 262144 and 4096 both confirm. menuIndex has no bounds
						// check, so a value outside 0–6 confirms nothing.
						case 262144:
						case 4096:
							System.out.println(keyMask);
					switch(menuIndex) {
						
						// Entries 0–2 all open screen 3 with counterM cleared; they differ only in
						// the mode they set.
						case 0:
							lastFrameTime = 3;
							counterM = 0;
							mode = 0;
							break;
						case 1:
							lastFrameTime = 3;
							counterM = 0;
							mode = 1;
							break;
						case 2:
							lastFrameTime = 3;
							counterM = 0;
							mode = 2;
							break;
						case 3:
							MainMidlet.menuActions.onItemThree(midlet.context.handle);break;
						case 4:
							lastFrameTime = 7;break;
						case 5:
							lastFrameTime = 8;break;
						case 6:
							MainMidlet.menuActions.onItemSix(midlet.context.handle);break;
					}
	// System.gc() runs on every confirm, including when menuIndex matched no entry.
	System.gc();break;
					}
					break;
				
				case 3:
					switch(keyMask) {
						case 1:
						case 4:
							counterM--;
							break;
						case 2:
						case 8:
							counterM++;
							break;
						// 2048 goes back to the menu; 262144 and 4096 open screen 4 with counterN
						// cleared.
						case 2048:
							System.gc();
							lastFrameTime = 2;
							break;
						case 262144:
						case 4096:
							counterN = 0;
							lastFrameTime = 4;
							break;
					
					}
					break;
				
				case 4:
					break;
				
				case 6:
					switch(phase) {
						
							
							// In phase 1 only 262144 has an effect: it opens screen 5.
							case 1:
							
								if(keyMask == 262144) {
									lastFrameTime = 5;
									break;
								}
								break;
						case 0:
							break;
						
						case 3:
						case 5:
						case 7:
							// Both keys record 6 in elapsedTicks before switching. Screens 12 and
							// 20 send the player back with lastFrameTime = elapsedTicks, so this
							// value must match the current screen.
							if(keyMask == 4096) {
								elapsedTicks = 6;
								lastFrameTime = 20;
								break;
							}
							if(keyMask == 2048) {
								elapsedTicks = 6;
								lastFrameTime = 12;
								break;
							}
							// The pause and menu keys are checked above this line, so they still
							// work after the enemy's health reaches 0. All other input stops here.
							if(enemyData.getHealth()<=0) break; 
							switch(currentCell.state) {							
								case 0:
									switch(keyMask) {
										case 1:
											currentCell.state = 4;
											break;
										case 2:
											currentCell.state = 18;
											break;
										
										case 4:
											// pressing the key that was just released
											if(currentCell.flipped) {
												// lastReleasedKey is written only by keyReleased
												// while the screen is 6, 15 or 16. Pressing a
												// direction again right after releasing it gives 20
												// or 21 instead of 1 or 2.
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											currentCell.state = 2;
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												currentCell.state = 2;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										case 16:
											currentCell.state =19; 
										break;  
										case 32:
											
											if(currentCell.flipped) {
												currentCell.state = 5;
												break;  
											}
											currentCell.state = 6;
											break;   
										case 64:
											if(currentCell.flipped) {
												currentCell.state = 6;
												break; 
											}
											currentCell.state = 5; break;    
										case 128:
											currentCell.state = 16;
											break;  
										case 256:
											currentCell.state = 17;
											break;
										case 512:
											currentCell.state = 14;
											break;  
										case 1024:
											currentCell.state = 30;  
											break;
										case 262144:
											// An attackType other than 0, 1 or 2 leaves the state
											// unchanged, and control falls out of the switch.
											if(currentCell.attackType==0) {
												currentCell.state = 11;
												break;
											}
											if(currentCell.attackType==1) {
												currentCell.state = 12;
												break;
											}
											if(currentCell.attackType==2) {
												currentCell.state = 13;
												break;
											}
											
										
									}
									break;
								
								// While states 11–13 last, only key 512 has an effect: it switches
								// to 14.
								case 11:
								case 12:
								case 13:
									switch(keyMask) {
										case 512:
											currentCell.state = 14;
											break;
									}
									break;
								
								// In state 1 any key other than 4 or 8 drops back to idle state 0.
								case 1:							
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											currentCell.state = 2;
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												currentCell.state = 2;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											break;
										default:
											currentCell.state = 0;
											break;
									}
									break;
								
								case 2:
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;  
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
										
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												break;
											}
										
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										default:
											currentCell.state = 0;
									}
									break;
								
								case 3:
									switch(keyMask) {
										case 1:
											currentCell.state = 4;
											break;
										case 2:
											currentCell.state = 18;
											break;
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												break;
											}
										
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										case 16:
											currentCell.state =19; 
										break;  
										case 32:
											
											if(currentCell.flipped) {
												currentCell.state = 5;
												break;  
											}
											currentCell.state = 6;
											break;   
										case 64:
											if(currentCell.flipped) {
												currentCell.state = 6;
												break; 
											}
											currentCell.state = 5; break;    
										case 128:
											currentCell.state = 16;
											break;  
										case 256:
											currentCell.state = 17;
											break;
										case 512:
											currentCell.state = 14;
											break;  
										case 1024:
											currentCell.state = 30;  
											break;
										
										case 262144:
											if(currentCell.attackType==0) {
												currentCell.state = 11;
												break;
											}
											if(currentCell.attackType==1) {
												currentCell.state = 12;
												break;
											}
											if(currentCell.attackType==2) {
												currentCell.state = 13;
												break;
											}
											
											break;
									}
									break;
								case 4:
								case 5:
								case 6:
								case 7:
								case 28:
									
									
									// In these states, direction keys move the sprites instead of
									// changing state. The sign of the speed depends on the key and
									// on flipped: unflipped, 4 moves by -speed and 8 by +speed;
									// flipped reverses both.
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												moveGroup(playerSprites, effectSprites, currentCell.getSpeed());
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
										
											moveGroup(playerSprites, effectSprites, -currentCell.getSpeed());
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												moveGroup(playerSprites, effectSprites, -currentCell.getSpeed() );
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											moveGroup(playerSprites, effectSprites,  currentCell.getSpeed());
											break;
											
										case 128:
											currentCell.state = 9;
										break;
										case 256:
											currentCell.state = 10;
										break;
										case 512:
											currentCell.state = 9;
										break;
										case 1024:
											currentCell.state = 9;
										break;
										
										case 262144:
											currentCell.state = 8;
										break;
										
										
									}
									
									break;
								
							}
							break;
						
						// In phase 8 any key clears delay and phase and opens screen 18.
						case 8:
							delay = 0;
							phase = 0;
							lastFrameTime = 18;
							break;
						
						case 9:
							if(keyMask == 262144) {
								messageIndex = 0;
								lastFrameTime = 4;
								break;
							}
							if(keyMask == 4096) {
								messageIndex = 0;
								lastFrameTime = 18;
								System.gc();
								break;
							}
							break;
						
						case 10: 
							// 262144 moves through the defeat messages until messageIndex reaches
							// length - 2. With 5 messages the indices shown are 0 to 3. From
							// there, 262144 goes to screen 4 and 4096 goes to screen 18.
							if(messageIndex < defeatMessages.length - 2) {
								if(keyMask == 262144) {
									messageIndex++;
									break;
								}
								if(keyMask == 4096) {
									lastFrameTime = 18;
									currentMessage = null;
									System.gc();
									break;
								}							
							} else {
								if(keyMask == 262144) {
									messageIndex = 0;
									lastFrameTime = 4;
									currentMessage = null;
									break;
								} 
								if(keyMask == 4096) {
									messageIndex = 0;
									lastFrameTime = 18;
									currentMessage = null;
									System.gc();
									break;
								}
							}
							break;
							
					}
					break;
				
				case 7:
					if(keyMask == 2048) {
						scrollOffset = 0;
						lastFrameTime = 2;
						System.out.println("sssss");
						break;
					}
					break;
					
				// Scrolling moves in steps of 40. The bounds allow a range of 0 to 400 while
				// scrollOffset stays a multiple of 40; for example, 360 becomes 400 and then
				// stops.
				case 8: if(keyMask == 2 || keyMask == 8) {
						if(scrollOffset < 400)
							scrollOffset += 40;
						break;
					}
					
					if(keyMask == 4 || keyMask == 1) {
						if(scrollOffset > 0)
							scrollOffset -= 40;
						break;
					}
					if(keyMask == 2048) {
						scrollOffset = 0;
						lastFrameTime = 2;
						break;
					}
					break;
					
				case 10: 	
					break;
					
				case 11:
					if(keyMask == 4096) {
						lastFrameTime = 2;
						break;
					}
					break;
					
				case 12:
					switch(keyMask) {
						case 1:
						case 4:
							// Up or left wraps comboCount from 0 to 3. Down or right increments it
							// with no upper limit. Confirm acts only when it is 0, 1 or 2.
							switch(comboCount) {
								case 0:comboCount = 3;break;
								default:comboCount--;break;
							}
							break;
						case 2:
						case 8:
							comboCount++;
							break;
							
						case 262144:
						case 4096:
							switch(comboCount) {
								// Option 0 releases both images and returns to the screen stored
								// in elapsedTicks. Option 1 opens 22 and option 2 opens 21.
								case 0:
									backImage = null;
									cursorOverlay = null;
									lastFrameTime = elapsedTicks;
									counterN = 0;
									comboCount = 0;
									break;
								case 1:
									lastFrameTime = 22;
									break;
								case 2:
									lastFrameTime = 21;
									break;
							}
							break;
						
						// Back returns to the stored screen like option 0, but leaves counterN and
						// comboCount as they are.
						case 2048:
							backImage = null;
							cursorOverlay = null;
							lastFrameTime = elapsedTicks;
							System.gc();
							break;
					}
					break;
				
				case 15:
					switch(phase) {
						
						// In phase 2 any key starts phase 3, with messageIndex back at 0.
						case 2:
							messageIndex = 0;
							phase = 3;
							break;
							
						case 3:
							if(keyMask == 2048) {
								elapsedTicks = 15;
								lastFrameTime = 12;
								break;
							} else if(keyMask == 4096) {
								elapsedTicks = 15;
								lastFrameTime = 20;
								break;
							}
							
							if(enemyData.getHealth() <= 0) break;
							
							
							switch(currentCell.state) {
								
								case 0:
									switch(keyMask) {
										case 1:
											currentCell.state = 4;
											break;
										case 2:
											currentCell.state = 18;
											break;
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											currentCell.state = 2;
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												currentCell.state = 2;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										case 16:
											currentCell.state =19; 
										break;  
										case 32:
											
											if(currentCell.flipped) {
												currentCell.state = 5;
												break;  
											}
											currentCell.state = 6;
											break;   
										case 64: 
											if(currentCell.flipped) {
												currentCell.state = 6;
												break; 
											}
											currentCell.state = 5; break;     
										case 128:
											currentCell.state = 16;
											break;  
										case 256:
											currentCell.state = 17;
											break;
										case 512:
											currentCell.state = 14;
											break;  
										case 1024:
											currentCell.state = 30;  
											break;
											
										case 262144:
											if(currentCell.attackType==0) {
												currentCell.state = 11;
												break;
											}
											if(currentCell.attackType==1) {
												currentCell.state = 12;
												break;
											}
											if(currentCell.attackType==2) {
												currentCell.state = 13;
												break;
											}
											
										
									}
									break;
								
								case 11:
								case 12:
								case 13:
									switch(keyMask) {
										case 512:
											currentCell.state = 14;
											break;
									}
									break;
									
								case 1:
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}

											currentCell.state = 2;
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												currentCell.state = 2;
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											break;
										default:
											currentCell.state = 0;
											break;
									}
									break;
								
								case 2:
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										default:
											currentCell.state = 0;
									}
									break;
								
								// Unlike the same state on screen 6, key 262144 has no case here,
								// so in state 3 it does nothing.
								case 3:
									switch(keyMask) {
										case 1:
											currentCell.state = 4;
											break;
										case 2:
											currentCell.state = 18;
											break;
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										case 16:
											currentCell.state =19; 
										break;  
										case 32:
											
											if(currentCell.flipped) {
												currentCell.state = 5;
												break;  
											}
											currentCell.state = 6;
											break;   
										case 64:
											if(currentCell.flipped) {
												currentCell.state = 6;
												break; 
											}
											currentCell.state = 5; break;    
										case 128:
											currentCell.state = 16;
											break;  
										case 256:
											currentCell.state = 17;
											break;
										case 512:
											currentCell.state = 14;
											break;  
										case 1024: 
											currentCell.state = 30;  
											break;
				
										default:
											
									}
									break;
								case 4:
								case 5:
								case 6:
								case 7:
								case 28:
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												moveGroup(playerSprites, effectSprites, currentCell.getSpeed());
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											
											
											moveGroup(playerSprites, effectSprites, -currentCell.getSpeed());
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												moveGroup(playerSprites, effectSprites, -currentCell.getSpeed());
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											moveGroup(playerSprites, effectSprites,currentCell.getSpeed());
											break;
											
										case 128:
											currentCell.state = 9;
										break;
										case 256:
											currentCell.state = 10;
										break;
										case 512:
											currentCell.state = 9;
										break;
										case 1024:
											currentCell.state = 9;
										break;
										
										case 262144:
											currentCell.state = 8;
										break;
									}
									
									break;
								
							}
							
							break;
						
						case 8:
							if(keyMask == 262144) {
								// winMessages has a single entry, so length - 1 is 0. The first
								// 262144 goes straight to screen 4 and increments delay.
								if(messageIndex < winMessages.length - 1) {
									messageIndex++;
									break;
								} 
								messageIndex = 0;
								delay++;
								lastFrameTime = 4;
								currentMessage = null;
								break;
								
							}
							
							break;
						
						// 4096 leaves for screen 18. 262144 and 2048 both restart the fight on
						// screen 4.
						case 9:
							if(keyMask == 4096 ) {
								messageIndex = 0;
								delay = 0;
								lastFrameTime = 18;
								currentMessage = null;
								System.gc();
								break;
								
							} else if(keyMask == 262144||keyMask == 2048) {
								messageIndex = 0;
								delay = 0;
								// reset() runs before getHealth(), so groundLevel takes the health
								// value after the reset.
								currentCell.reset();
								groundLevel = currentCell.getHealth();
								lastFrameTime = 4;
								System.gc();
								break;
								
							}
							
							break;
							
					}
					
					break;
					
				// Each press skips counterN ahead to the next checkpoint. Presses that land inside
				// a waiting window are ignored: 176–179, 336–359, 488–499, 560–574, 618–649,
				// 695–709, 740–759 and 790–814. For example, 100 becomes 176, 178 stays 178, and
				// 200 becomes 336.
				case 14:
					// jump counterN ahead to the next checkpoint
					if(counterN < 176) counterN = 176;
					else {
						if(counterN < 180) break;
						if(counterN < 336) counterN = 336;
						else {
							if(counterN < 340) break;
							if(counterN < 360) break;
							if(counterN < 410) counterN = 410;
							else {
								// Between 410 and 443 a press skips to 444 only while
								// playerSprites[0] shows frame 21; otherwise the press does
								// nothing.
								if(counterN < 444) {
									if(playerSprites[0].getFrame() == 21)
										counterN = 444;
								} else {
									if(counterN < 488) counterN = 488;
									else {
										if(counterN < 500) break;
										if(counterN < 560) counterN = 560;
										else {
											if(counterN < 575) break;
											if(counterN < 618) counterN = 618;
											else {
												if(counterN < 650) break;
												if(counterN < 695) counterN = 695;
												else {
													if(counterN < 710) break;
													if(counterN < 740) counterN = 740;
													else {
														if(counterN < 760) break;
														if(counterN < 790) counterN = 790;
														else {
															if(counterN < 800) break;
															if(counterN < 815) break;
															if(counterN < 850) counterN = 850;
															else {
																// From 850 a press goes to 860, and from 860 it goes
																// to 980. A press at 980 or above clears
																// flashCounter and counterN and returns to screen 2.
																if(counterN < 860) counterN = 860;
																else if(counterN < 980) counterN = 980;
																else {
																	
																	flashCounter = 0;
																	counterN = 0;
																	System.gc();
																	lastFrameTime = 2;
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
						}
					}
					break;
			
	// Screen 16 handles only phase 3, and there it repeats the fight input of screen 15. It stores
	// 16 in elapsedTicks so that screens 12 and 20 return here.
	case 16:

    switch(phase) {
						
						case 3:
							if(keyMask == 4096) {
								elapsedTicks = 16;
								lastFrameTime = 20;
								break;
							} else if(keyMask == 2048) {
								elapsedTicks = 16;
								lastFrameTime = 12;
								break;
							}
							
							if(enemyData.getHealth() <= 0) break;
							
							
							switch(currentCell.state) {
								
								case 0:
									switch(keyMask) {
										case 1:
											currentCell.state = 4;
											break;
										case 2:
											currentCell.state = 18;
											break;
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											currentCell.state = 2;
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												currentCell.state = 2;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										case 16:
											currentCell.state =19; 
										break;  
										case 32:
											
											if(currentCell.flipped) {
												currentCell.state = 5;
												break;  
											}
											currentCell.state = 6;
											break;   
										case 64: 
											if(currentCell.flipped) {
												currentCell.state = 6;
												break; 
											}
											currentCell.state = 5; break;     
										case 128:
											currentCell.state = 16;
											break;  
										case 256:
											currentCell.state = 17;
											break;
										case 512:
											currentCell.state = 14;
											break;  
										case 1024:
											currentCell.state = 30;  
											break;
											
										case 262144:
											if(currentCell.attackType==0) {
												currentCell.state = 11;
												break;
											}
											if(currentCell.attackType==1) {
												currentCell.state = 12;
												break;
											}
											if(currentCell.attackType==2) {
												currentCell.state = 13;
												break;
											}
											
										
									}
									break;
								
								case 11:
								case 12:
								case 13:
									switch(keyMask) {
										case 512:
											currentCell.state = 14;
											break;
									}
									break;
									
								case 1:
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}

											currentCell.state = 2;
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												currentCell.state = 2;
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											break;
										default:
											currentCell.state = 0;
											break;
									}
									break;
								
								case 2:
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										default:
											currentCell.state = 0;
									}
									break;
								
								case 3:
									switch(keyMask) {
										case 1:
											currentCell.state = 4;
											break;
										case 2:
											currentCell.state = 18;
											break;
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												currentCell.state = 1;
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											currentCell.state = 1;
											
											break;
										case 16:
											currentCell.state =19; 
										break;  
										case 32:
											
											if(currentCell.flipped) {
												currentCell.state = 5;
												break;  
											}
											currentCell.state = 6;
											break;   
										case 64:
											if(currentCell.flipped) {
												currentCell.state = 6;
												break; 
											}
											currentCell.state = 5; break;    
										case 128:
											currentCell.state = 16;
											break;  
										case 256:
											currentCell.state = 17;
											break;
										case 512:
											currentCell.state = 14;
											break;  
										case 1024: 
											currentCell.state = 30;  
											break;
				
										default:
											
									}
									break;
								case 4:
								case 5:
								case 6:
								case 7:
								case 28:
									switch(keyMask) {
										case 4:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 20;
													break;
												}
												moveGroup(playerSprites, effectSprites, currentCell.getSpeed());
												break;
											}
											if (keyMask == lastReleasedKey) {
												currentCell.state = 21;
												break;
											}
											
											
											moveGroup(playerSprites, effectSprites, -currentCell.getSpeed());
											break;
										case 8:
											if(currentCell.flipped) {
												if (keyMask == lastReleasedKey) {
													currentCell.state = 21;
													break;
												}
												moveGroup(playerSprites, effectSprites, -currentCell.getSpeed());
												break;
											}
											
											if (keyMask == lastReleasedKey) {
												currentCell.state = 20;
												break;
											}
											moveGroup(playerSprites, effectSprites,currentCell.getSpeed());
											break;
											
										case 128:
											currentCell.state = 9;
										break;
										case 256:
											currentCell.state = 10;
										break;
										case 512:
											currentCell.state = 9;
										break;
										case 1024:
											currentCell.state = 9;
										break;
										
										case 262144:
											currentCell.state = 8;
										break;
									}
									
									break;
								
							}
							
							break;
							
					}
					
	break;	
	case 18:
					break;
	// Only 4096 leaves this screen, returning to the screen stored in elapsedTicks.
	case 20:  
									if(keyMask == 4096) {
										lastFrameTime = elapsedTicks;
										break;
									}							
									break;
	// This scrolls the same way as screen 8, but back returns to screen 12 instead of the menu.
	case 21: if(keyMask == 2 || keyMask == 8) {
						if(scrollOffset < 400)
							scrollOffset += 40;
						break;
					}
					
					if(keyMask == 4 || keyMask == 1) {
						if(scrollOffset > 0)
							scrollOffset -= 40;
						break;
					}
					if(keyMask == 2048) {
						scrollOffset = 0;
						lastFrameTime = 12;
						break;
					}
					break;
				// Back returns to 12. Confirm releases both images, clears counterN and
				// comboCount, and opens 18.
				case 22: 
											switch(keyMask) {
													case 2048: 
													lastFrameTime = 12;
													break;		
													case 262144:	
													case 4096:
													backImage = null;
													cursorOverlay = null;
													lastFrameTime = 18;
													counterN = 0;
													comboCount = 0;
													break;
											}
											break;
			}
			
		}

	public final void keyReleased(int key) {
			
			
			int keyMask = keyMask(key);
			
			// Release handling runs only on the fight screens 6, 15 and 16. lastReleasedKey is
			// recorded before the state checks.
			if(lastFrameTime == 6 || lastFrameTime == 15||lastFrameTime == 16) {
				lastReleasedKey = keyMask;
				
				// Releasing a direction ends walking state 1 or 2 back to 0. Releasing 4 ends
				// state 2 always and ends state 1 only when flipped. Releasing 8 ends state 1
				// always and ends state 2 only when flipped.
				switch(keyMask) {
					case 4:
						switch(currentCell.state) {
							case 1:
								if(currentCell.flipped) {
									currentCell.state = 0;
								}
								break;
							case 2:currentCell.state = 0;break;
						}
						break;
					
					case 8:
						switch(currentCell.state) {
							case 1:currentCell.state = 0;break;
							case 2:
								if(currentCell.flipped) {
									currentCell.state = 0;
								}
								break;
						}
						break;
				}
				
			}
			
			// The key's bit is cleared from keyStates after the release handling, on every screen.
			keyStates &= ~keyMask;
			
		}

}
