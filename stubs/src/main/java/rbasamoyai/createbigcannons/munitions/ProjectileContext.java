// Stand-in for Create Big Cannons' ProjectileContext: what a cannon projectile collects about one tick of flight (nothing is collected here).
package rbasamoyai.createbigcannons.munitions;

public class ProjectileContext {
}
