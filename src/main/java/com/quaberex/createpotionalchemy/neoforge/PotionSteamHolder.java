package com.quaberex.createpotionalchemy.neoforge;

/**
 * Accessors for the potion-gas steam state kept on an entity: the drawn steam fill, the last seen
 * gas amount in mB, and the game tick of the last rise in gas.
 */
public interface PotionSteamHolder {

    /**
     * The createPotionAlchemy$ prefix keeps these accessor names from clashing with other members
     * of the entity that implements this interface.
     */
    float createPotionAlchemy$getSteamFill();

    void createPotionAlchemy$setSteamFill(float fill);

    int createPotionAlchemy$getSeenGasMb();

    void createPotionAlchemy$setSeenGasMb(int seenGasMb);

    long createPotionAlchemy$getLastGasRiseTick();

    void createPotionAlchemy$setLastGasRiseTick(long tick);
}
