package effects;

/**
 * What a particle effect is attached to (ParticleEffect.addModifier): the game's entities.
 */
public interface EffectModifier {
}
