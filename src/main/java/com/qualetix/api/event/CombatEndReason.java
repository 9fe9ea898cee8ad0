/*
 * Reasons why a player's combat tag ended, carried by the end event.
 */
package com.qualetix.api.event;

public enum CombatEndReason { EXPIRED, DEATH, QUIT, COMMAND, OPPONENT_DIED }
