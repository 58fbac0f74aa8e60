/*
 * Runs one turn-based fight between the player's Character and an opponent Character, building
 * HTML text for each exchange. SetupAttack is meant to be called first: it caps each side's
 * Defense at the other side's Attack and reports both sides' HP. Each action method rolls the
 * player's hit and the opponent's deflection, subtracts the net damage from the opponent, and
 * usually hands off to AttackPart2, which runs the opponent's counterattack and decides the
 * outcome. All methods change the two Character objects in place and write their result into one
 * shared AttackOptions, whose status tells the caller whether to keep attacking or end the fight.
 */
package com.albevan.equinox;

import java.io.Serializable;
import java.util.Random;

/**
 * Serializing a Battle also serializes its Character and AttackOptions fields, so those types must
 * be serializable too for it to succeed.
 */
public class Battle implements Serializable {
	private String username;
	private String currentAction = "Start";
	/**
	 * Held by reference, not copied: changes to HP, MP, Defense, charges, XP and Gold made here
	 * are seen by anything else holding these Character objects.
	 */
	private Character myStats;
	private Character opStats;
	/**
	 * Only read by Run, to decide how the opponent is named.
	 */
	private String battleType;
	/**
	 * Shared result object: every action writes its Message, and normally its attackStatus, here
	 * and returns this same instance, so a reference returned earlier shows the results of later
	 * calls.
	 */
	private AttackOptions myAttackOptions;
	
	/**
	 * Leaves the stats and the result object null; every action dereferences them, so a fight
	 * needs the four-argument form.
	 */
	public Battle() {
		
	}
	
	public Battle(Character myStats, Character opStats, AttackOptions ao, String battleType) {
		this.myStats = myStats;
		this.opStats = opStats;
		this.battleType = battleType;
		this.myAttackOptions = ao;
	}
	
	/**
	 * Permanently lowers Defense on the Character objects; for example, opponent Defense 15
	 * against player Attack 10 becomes 10, so later deflection rolls run from 0 to 9. Sets status
	 * StartAttack and a text giving the player's HP and MP and the opponent's HP.
	 */
	public AttackOptions SetupAttack() {
		//if they have high defenses atk-dfs=0
		if (opStats.Defense > this.myStats.Attack) {
			opStats.Defense = this.myStats.Attack;
		}

		// Same cap for the player, so the player's deflection can never exceed the opponent's
		// strongest possible hit.
		if (this.myStats.Defense > opStats.Attack) {
			this.myStats.Defense = opStats.Attack;
		}


		String message = "";
		
		message += "<h5>";
		message += "You have <font color=Yellow>";
		message += Integer.toString(this.myStats.AHP);
		message += "</font>/<font color=yellow>";
		message += this.myStats.THP;
		message += "</font> HP and <font color=yellow>";
		message += this.myStats.AMP;
		message += "</font>/<font color=yellow>";
		message += this.myStats.TMP;
		message += "</font> MP.";
		message += "</h5>";
		message += "<h5>";
		message += opStats.name;
		message += " has <font color=Yellow>";
		message += opStats.AHP;
		message += "</font> HP.";
		message += "</h5>";
		this.myAttackOptions.Message = message;
		this.myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.StartAttack;
		return this.myAttackOptions;
	}

	/**
	 * Plain attack. Random.nextInt(n) returns 0 to n-1 and throws when n is not positive, so both
	 * sides' Attack and Defense must be at least 1; an Attack of 10 hits for 0 to 9. Both sides'
	 * rolls are made now, before the opponent's HP changes, and the opponent's pair is used by
	 * AttackPart2 only if the opponent survives.
	 */
	public AttackOptions Attack() {
		int myAttack = new Random().nextInt(this.myStats.Attack);
		int myMitigate = new Random().nextInt(this.myStats.Defense);
		int opAttack = new Random().nextInt(opStats.Attack);
		int opMitigate = new Random().nextInt(opStats.Defense);
		
		// a deflection can never exceed the hit it deflects
		if (opMitigate > myAttack) {
			opMitigate = myAttack;
		}
		
		// Same cap for the counterattack, so it can never raise the player's HP; for example,
		// opAttack 4 against myMitigate 6 becomes 4 and deals 0.
		if (myMitigate > opAttack) {
			myMitigate = opAttack;
		}
		
		String message = "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + myAttack + "</font> HP.</h5>";
		message += "<h5>";
		message += opStats.name + " Deflects ";
		message += "<font color='Yellow'>" + opMitigate + "</font> HP.</h5>";
		
		// Because of the clamp, net damage is never negative; for example, a hit of 7 with a
		// deflection of 3 removes 4 HP. HP can fall below zero and is not floored.
		this.opStats.AHP=this.opStats.AHP-(myAttack-opMitigate);
		
		return AttackPart2(message,myMitigate,myAttack,opMitigate,opAttack);
	}

	/**
	 * Second half shared by most actions: the caller has already applied the player's damage and
	 * built the start of the message. If the opponent still has HP above 0, it strikes back with
	 * the prerolled values. If the player's AHP drops below 1 the status is IDied; otherwise it is
	 * AttackAgain with an HP/MP summary. An opponent at 0 HP or less gives OPDied and a text
	 * naming its XP and Gold, but this method adds none of that XP or Gold to the player.
	 */
	public AttackOptions AttackPart2(String message,int myMitigate,int myAttack, int opMitigate, int opAttack) {
		if (this.opStats.AHP>0) {
			message += "<br/><h5>";
			message += opStats.name + " Attacks you for <font color=Yellow>" + opAttack + "</font> HP.";
			message += "</h5><h5>You Deflect <font color=Yellow>" + myMitigate + "</font> HP.</h5>";

			this.myStats.AHP = this.myStats.AHP-(opAttack-myMitigate);

			// Zero HP counts as death: AHP 0 gives IDied, while AHP 1 lets the fight continue.
			if (this.myStats.AHP < 1) {
				message += "<br/><h5><font color=white>You died in Battle, you lost 5% of your xp.</font></h5>";
				this.myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.IDied;
			} else {
				message += "<br/><h5>You have <font color=yellow>" + Integer.toString(this.myStats.AHP) + "</font>/<font color=yellow>" + this.myStats.THP + "</font> HP";
				message += " and <font color=yellow>" + this.myStats.AMP + "</font>/<font color=yellow>" + this.myStats.TMP + "</font> MP.";
				message += "</h5>";
				message += "<h5>";
				message += opStats.name + " has <font color=yellow>" + this.opStats.AHP + "</font> HP Remaining.";
				message += "</h5>";
				this.myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.AttackAgain;
			}
			
			this.myAttackOptions.Message = message;
		} else {
			message += "<br/><h5><font color=#FFFFFF>You have defeated " + opStats.name + " !</font></h5>";
			message += "<h5>You Received <font color=yellow>" + opStats.XP + "</font> XP and <font color=yellow>";
			message += opStats.Gold + "</font> Gold.</h5>";
			this.myAttackOptions.Message = message;
			this.myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.OPDied;
		}
		
		return this.myAttackOptions;
	}

	/**
	 * Spends one PowerAttacks charge to hit with the full Attack value instead of a roll; for
	 * example, Attack 10 always hits for 10 before deflection. With no charges left it falls back
	 * to a plain Attack, which returns the same shared AttackOptions instance.
	 */
	public AttackOptions PowerAttack() {
		if (this.myStats.PowerAttacks > 0) {
			int myAttack = this.myStats.Attack;
			int myMitigate = new Random().nextInt(this.myStats.Defense);
			int opAttack = new Random().nextInt(this.opStats.Attack);
			int opMitigate = new Random().nextInt(this.opStats.Defense);
			
			if (opMitigate > myAttack) {
				opMitigate = myAttack;
			}
			
			if (myMitigate > opAttack) {
				myMitigate = opAttack;
			}
			
			String message = "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + myAttack + "</font> HP.</h5>";
			message += "<h5>";
			message += opStats.name + " Deflects ";
			message += "<font color='Yellow'>" + opMitigate + "</font> HP.</h5>";
			
			this.opStats.AHP=this.opStats.AHP-(myAttack-opMitigate);
			
			myStats.PowerAttacks--;
			
			return AttackPart2(message,myMitigate,myAttack,opMitigate,opAttack);
		} else {
			this.myAttackOptions = this.Attack();
		}
		
		return this.myAttackOptions;
	}

	/**
	 * Spends one PrayerAttacks charge. Half of Attack, truncated by the int cast, is both healed
	 * and dealt as damage; for example, Attack 15 gives 7. The heal stops at THP.
	 */
	public AttackOptions PrayerAttack() {
		if (this.myStats.PrayerAttacks > 0) {
			int myAttack = (int)(myStats.Attack * .50);
			String message = "<h5>You restored <font color=yellow>" + myAttack + "</font> HP.</h5>";
			myStats.AHP += myAttack;
			if (myStats.AHP > myStats.THP) {
				myStats.AHP = myStats.THP;
			}
			
			int myMitigate = new Random().nextInt(this.myStats.Defense);
			int opAttack = new Random().nextInt(this.opStats.Attack);
			int opMitigate = new Random().nextInt(this.opStats.Defense);
			
			if (opMitigate > myAttack) {
				opMitigate = myAttack;
			}
			
			if (myMitigate > opAttack) {
				myMitigate = opAttack;
			}
			
			message += "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + myAttack + "</font> HP.</h5>";
			message += "<h5>";
			message += opStats.name + " Deflects ";
			message += "<font color='Yellow'>" + opMitigate + "</font> HP.</h5>";
			
			this.opStats.AHP=this.opStats.AHP-(myAttack-opMitigate);
			
			myStats.PrayerAttacks--;
			
			return AttackPart2(message,myMitigate,myAttack,opMitigate,opAttack);
		} else {
			this.myAttackOptions = this.Attack();
		}
		return this.myAttackOptions;
	}

	/**
	 * Spends one StealAttacks charge to add Level squared times 100 to either XP or Gold; for
	 * example, level 3 steals 900. It then hits with the full Attack value. It falls back to a
	 * plain Attack when no charges remain.
	 */
	public AttackOptions StealAttack() {
		if (myStats.StealAttacks > 0) {
			// stealChoice is 1 or 2, so XP and Gold are equally likely.
			int stealChoice = new Random().nextInt(2) + 1;
			int myAttack = myStats.Attack;
			int stealAmount = (myStats.Level * myStats.Level)*100;
			String message = "";
			if (stealChoice == 1) {
				this.myStats.XP += stealAmount;
				message += "<center><h5>You Stole <font color=yellow>" + stealAmount + " </font>XP.</center></h5>";
			} else {
				this.myStats.Gold += stealAmount;
				message += "<center><h5>You Stole <font color=yellow>" + stealAmount + " </font>Gold.</center></h5>";
			}
			int myMitigate = new Random().nextInt(this.myStats.Defense);
			int opAttack = new Random().nextInt(opStats.Attack);
			int opMitigate = new Random().nextInt(opStats.Defense);
			
			if (opMitigate > myAttack) {
				opMitigate = myAttack;
			}
			
			if (myMitigate > opAttack) {
				myMitigate = opAttack;
			}
			
			message += "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + myAttack + "</font> HP.</h5>";
			message += "<h5>";
			message += opStats.name + " Deflects ";
			message += "<font color='Yellow'>" + opMitigate + "</font> HP.</h5>";
			
			this.opStats.AHP=this.opStats.AHP-(myAttack-opMitigate);
			
			myStats.StealAttacks--;
			
			return AttackPart2(message,myMitigate,myAttack,opMitigate,opAttack);
		} else {
			this.myAttackOptions = this.Attack();
		}
		
		return this.myAttackOptions;
	}

	/**
	 * Casts one of four spells chosen by spellId, with spellAmount as its strength. The MP check
	 * passes when AMP is at least mpCost; for example, AMP 5 with cost 5 casts. With too little MP
	 * it writes only a warning and a status text and leaves attackStatus as it was. An unknown
	 * spellId matches no case, spends no MP and returns the result object unchanged.
	 */
	public AttackOptions SpellAttack(String spellName, int mpCost, int spellAmount, int spellId) {
		if (this.myStats.AMP > (mpCost-1)) {
			String message = "";
			int d = spellAmount;
			switch (spellId) {
				case 1: //1 heal
					String restoredText = "";
					// A spellAmount of 0 means a full heal, reported as the word all rather than a
					// number.
					if (d == 0) {
						this.myStats.AHP = this.myStats.THP;
						restoredText = " all ";
					} else {
						this.myStats.AHP += d;
						restoredText = Integer.toString(d);
					}

					if (myStats.AHP > myStats.THP) {
						myStats.AHP = myStats.THP;
					}
			
					// After healing, the turn continues as a plain random exchange.
					int myAttack = new Random().nextInt(this.myStats.Attack);
					int myMitigate = new Random().nextInt(this.myStats.Defense);
					int opAttack = new Random().nextInt(this.opStats.Attack);
					int opMitigate = new Random().nextInt(this.opStats.Defense);
			
					if (opMitigate > myAttack) {
						opMitigate = myAttack;
					}
			
					if (myMitigate > opAttack) {
						myMitigate = opAttack;
					}
					
					message += "<center><h5>You cast <font color=yellow>" + spellName + "</font> among the realm.</center></h5>"; 
					message += "<h5>You restored <font color=yellow>" + restoredText + "</font> hitpoints.</h5>";
					message += "<P><center><h5>You Attack " + this.opStats.name + " For <font color=Yellow>" + myAttack + "</font> HP.</h5>";
					message += "<h5>";
					message += opStats.name + " Deflects ";
					message += "<font color='Yellow'>" + opMitigate + "</font> HP.</h5>";
			
					this.opStats.AHP=this.opStats.AHP-(myAttack-opMitigate);
					
					this.myStats.AMP -= mpCost;
			
					myAttackOptions = AttackPart2(message,myMitigate,myAttack,opMitigate,opAttack);
				break;
				case 2: //2 defense
					// The boost is written to the player's Character, so it lasts beyond this turn
					// and already widens this turn's deflection roll; for example, Defense 8 plus
					// 4 rolls 0 to 11.
					this.myStats.Defense += d;
			
					int myAttack3 = new Random().nextInt(this.myStats.Attack);
					int myMitigate3 = new Random().nextInt(this.myStats.Defense);
					int opAttack3 = new Random().nextInt(this.opStats.Attack);
					int opMitigate3 = new Random().nextInt(this.opStats.Defense);
			
					if (opMitigate3 > myAttack3) {
						opMitigate3 = myAttack3;
					}
			
					if (myMitigate3 > opAttack3) {
						myMitigate3 = opAttack3;
					}
					
					message += "<center><h5>You cast <font color=yellow>" + spellName + "</font> among the realm.</center></h5>";
					message += "<h5>Your Defense has been increased by <font color=yellow>" + d + "</font>.</h5>";
					message += "<P><center><h5>You Attack " + this.opStats.name + " For <font color=Yellow>" + myAttack3 + "</font> HP.</h5>";
					message += "<h5>";
					message += opStats.name + " Deflects ";
					message += "<font color='Yellow'>" + opMitigate3 + "</font> HP.</h5>";
			
					this.opStats.AHP=this.opStats.AHP-(myAttack3-opMitigate3);
					
					this.myStats.AMP -= mpCost;
					
					myAttackOptions = AttackPart2(message,myMitigate3,myAttack3,opMitigate3,opAttack3);
				break;
				case 3: //3 attack
					// Damage is exactly spellAmount with no roll. The opponent's deflection is
					// capped at that amount, so the net damage stays non-negative.
					int myMitigate34 = new Random().nextInt(this.myStats.Defense);
					int opAttack34 = new Random().nextInt(this.opStats.Attack);
					int opMitigate34 = new Random().nextInt(this.opStats.Defense);
					
					if (opMitigate34 > d) {
						opMitigate34 = d;
					}
					
					if (myMitigate34 > opAttack34) {
						myMitigate34 = opAttack34;
					}
					
					message += "<center><h5>You cast <font color=yellow>" + spellName + "</font> among the realm.</center></h5>";
					message += "<P><center><h5>You Attack " + this.opStats.name + " For <font color=Yellow>" + d + "</font> HP.</h5>";
					message += "<h5>";
					message += opStats.name + " Deflects ";
					message += "<font color='Yellow'>" + opMitigate34 + "</font> HP.</h5>";
			
					this.opStats.AHP=this.opStats.AHP-(d-opMitigate34);
					
					this.myStats.AMP -= mpCost;
					
					myAttackOptions = AttackPart2(message,myMitigate34,d,opMitigate34,opAttack34);
				break;
				case 4: //4 steal
					// The drain is limited to the HP the player is missing; for example, THP 50,
					// AHP 45 and spellAmount 20 give 5. At full HP it drains and deals 0.
					if (d > (this.myStats.THP - this.myStats.AHP)) {
						d = this.myStats.THP - this.myStats.AHP;
					}
					this.myStats.AHP += d;
					// MP is taken before the summary text is built, so the MP shown already
					// includes the cost.
					this.myStats.AMP -= mpCost;
			
					int opMitigate4 = new Random().nextInt(this.opStats.Defense);
					if (opMitigate4 > d) {
						opMitigate4 = d;
					}
			
					message += "<center><h5>You cast <font color=yellow>" + spellName + "</font> among the realm.</center></h5>"; 
					message += "<h4>You stole <font color='yellow'>" + Integer.toString(d) + "</font> hitpoints.</h4>";
					message += "<P><center><h5>You Attack " + this.opStats.name + " For <font color=Yellow>" + d + "</font> HP.</h5>";
					message += "<h5>";
					message += opStats.name + " Deflects ";
					message += "<font color='Yellow'>" + opMitigate4 + "</font> HP.</h5>";
					
					this.opStats.AHP=this.opStats.AHP-(d-opMitigate4);
					
					// Unlike the other spells, this one settles the turn itself instead of calling
					// AttackPart2, so the opponent gets no counterattack.
					if (this.opStats.AHP > 0) {
						message += "<br/><h5>You have <font color=yellow>" + this.myStats.AHP + "</font>/<font color=yellow>" + this.myStats.THP + "</font> HP";
						message += " and <font color=yellow>" + this.myStats.AMP + "</font>/<font color=yellow>" + this.myStats.TMP + "</font> MP.";
						message += "</h5>";
						message += "<h5>";
						message += opStats.name + " has <font color=yellow>" + this.opStats.AHP + "</font> HP Remaining.";
						message += "</h5>";
						this.myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.AttackAgain;
						this.myAttackOptions.Message = message;
					} else {
						message += "<br/><h5><font color=#FFFFFF>You have defeated " + opStats.name + " !</font></h5>";
						message += "<h5>You Received <font color=yellow>" + opStats.XP + "</font> XP and <font color=yellow>";
						message += opStats.Gold + "</font> Gold.</h5>";
						this.myAttackOptions.Message = message;
						this.myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.OPDied;
					}
				break;
			}
		} else {
			String message2 = "<font color=red>You require</font> <font color='#FFFFFF'>" + mpCost + "</font> <font color='red'> mp to cast </font><font color='#FFFFFF'>" + spellName + "</font><br/>";
			message2 += "<h5>";
			message2 += "You have <font color=Yellow>";
			message2 += this.myStats.AHP + "</font>/<font color=yellow>" + this.myStats.THP + "</font> HP and <font color=yellow>" + this.myStats.AMP + "</font>/<font color=yellow>" + this.myStats.TMP + "</font> MP.";
			message2 += "</h5>";
			message2 += "<h5>";
			message2 += opStats.name;
			message2 += " has <font color=Yellow>";
			message2 += opStats.AHP;
			message2 += "</font> HP.";
			message2 += "</h5>";
			
			this.myAttackOptions.Message = message2;
		}
		
		return this.myAttackOptions;
	}

	public void Commit() {
	
	}

	/**
	 * Ends the fight with status Ran, putting the caller's text first. Calling equals on the
	 * literal gives false instead of throwing when battleType is null. For forest fights the
	 * opponent is named generically instead of by opStats.name.
	 */
	public AttackOptions Run(String prefixText) {
		String message = prefixText + "<br/><center><h5>You have run from ";
		if ("Forest Fight".equals(this.battleType)) {
			message += "a Forest Monster";
		} else {
			message += this.opStats.name;
		}
		message += "<br/><br/>You have lost <font color=yellow>2%</font> of your XP.</h5>";
		this.myAttackOptions.Message = message;
		myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.Ran;
		return this.myAttackOptions;
	}
}
