// Stand-in for Bukkit's PotionSplashEvent: a splash potion and how strongly it reaches each entity.
package org.bukkit.event.entity;

import java.util.Collection;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PotionSplashEvent extends Event implements Cancellable {
    private final ThrownPotion potion; private final Map<LivingEntity, Double> intensities;
    public PotionSplashEvent(ThrownPotion potion, Map<LivingEntity, Double> intensities) { this.potion = potion; this.intensities = intensities; }
    public ThrownPotion getPotion() { return potion; }
    public Collection<LivingEntity> getAffectedEntities() { return intensities.keySet(); }
    public double getIntensity(LivingEntity entity) { return intensities.getOrDefault(entity, 0.0); }
}
