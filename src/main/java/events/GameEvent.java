package events;

/**
 * An event handed to EnemyEntity.onGameEvent; the ride classes override that hook.
 */
public class GameEvent {
}
