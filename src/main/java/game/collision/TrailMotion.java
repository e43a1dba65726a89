/*
 * Moves bullets each frame. integrate advances position along velocity, scaled by speed and
 * deltaTime, and move uses the bullet's own movementSpeed. The two steering methods set velocity
 * from the current rotation, move, then turn the rotation toward a target. orbit places the bullet
 * directly on a circle.
 */
package game.collision;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;

public class TrailMotion {
	public static void steerToTarget(BaseBullet bullet, GameEntity target, float steer) {
		// The heading comes from rotation as (−sin, cos), so rotation 0 moves along +y. The bullet
		// moves on its old heading before it turns.
		bullet.velocity.coordX = -GeometryUtil.sin(bullet.rotation);
		bullet.velocity.coordY = GeometryUtil.cos(bullet.rotation);
		move(bullet);
		float tx = target.position.coordX;
		float ty = target.position.coordY;
		// When the target has a chaser bone, that bone's world position replaces the target's
		// position as the aim point.
		if (target.targetBoneChaserBullet != null) {
			tx = target.targetBoneChaserBullet.getWorldX();
			ty = target.targetBoneChaserBullet.getWorldY();
		}
		float target2 = (float) GeometryUtil.angleBetween(tx, ty, bullet.position.coordX, bullet.position.coordY);
		bullet.rotation = GeometryUtil.lerpAngle(bullet.rotation, target2, steer * bullet.deltaTime);
	}

	public static void steerTowards(BaseBullet bullet, com.taltavik.gamemanager.Vec3 point, float steer) {
		bullet.velocity.coordX = -GeometryUtil.sin(bullet.rotation);
        bullet.velocity.coordY = GeometryUtil.cos(bullet.rotation);

		move(bullet);
        float targetAngle = GeometryUtil.normalizeAngle((float) GeometryUtil.angleBetween(point, bullet.position));
        float taerget2;

        // take the shorter way round when the target angle is half a turn or more away
        if (Math.abs(bullet.rotation - targetAngle) >= 180) {
            // Example: with rotation 10 and target 350 the gap is 340, so 350 − 360 = −10 is used
            // and the bullet turns 20 degrees instead of 340.
            taerget2 = targetAngle > bullet.rotation ? targetAngle - 360 : targetAngle + 360;
        } else taerget2 = targetAngle;

        bullet.rotation = GeometryUtil.lerp(bullet.rotation, taerget2, steer * bullet.deltaTime);
	}

	public static void orbit(BaseBullet bullet, com.taltavik.gamemanager.Vec3 center, float radius, float speed) {
		// elapsedTime serves as the orbit angle. Position is set from it directly rather than
		// integrated from velocity.
		bullet.elapsedTime = bullet.elapsedTime + (speed * bullet.deltaTime);
		bullet.position.coordX = center.coordX + (GeometryUtil.sin(bullet.elapsedTime) * radius);
		bullet.position.coordY = center.coordY + (radius * GeometryUtil.cos(bullet.elapsedTime));
    }

	public static void move(BaseBullet bullet) {
        integrate(bullet, bullet.movementSpeed);
    }

	public static void integrate(BaseBullet bullet, float speed) {
		bullet.position.coordX = bullet.position.coordX + (bullet.velocity.coordX * speed * bullet.deltaTime);
		bullet.position.coordY = bullet.position.coordY + (bullet.velocity.coordY * speed * bullet.deltaTime);
	}
}
