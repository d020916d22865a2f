// Stand-in for Create Big Cannons' MachineGunRoundItem: the machine gun round item.
package rbasamoyai.createbigcannons.munitions.autocannon.bullet;

import rbasamoyai.createbigcannons.munitions.autocannon.AutocannonRoundItem;

public abstract class MachineGunRoundItem extends AutocannonRoundItem {
    public MachineGunRoundItem(Properties properties) {
        super(properties);
    }
}
