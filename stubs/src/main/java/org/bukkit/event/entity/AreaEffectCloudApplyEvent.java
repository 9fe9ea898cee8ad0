// Stand-in for Bukkit's AreaEffectCloudApplyEvent: a lingering cloud and the entities it reaches.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class AreaEffectCloudApplyEvent extends Event implements Cancellable {
    private final AreaEffectCloud cloud; private final List<LivingEntity> affected;
    public AreaEffectCloudApplyEvent(AreaEffectCloud cloud, List<LivingEntity> affected) { this.cloud = cloud; this.affected = affected; }
    public AreaEffectCloud getEntity() { return cloud; }
    public List<LivingEntity> getAffectedEntities() { return affected; }
}
