// Stand-in for Create Big Cannons' FlakAutocannonRoundItem: the flak round item.
package rbasamoyai.createbigcannons.munitions.autocannon.flak;

import rbasamoyai.createbigcannons.munitions.autocannon.AutocannonRoundItem;

public abstract class FlakAutocannonRoundItem extends AutocannonRoundItem {
    public FlakAutocannonRoundItem(Properties properties) {
        super(properties);
    }
}
