package com.obrono.intelli.entities;

import com.obrono.intelli.entities.ai.AiFace;

/**
 * The placeholder of the empty slot at the end of a strip of chosen faces.
 */
public class EmptyFace extends AiFace {
}
