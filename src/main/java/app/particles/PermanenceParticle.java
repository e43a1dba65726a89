/*
 * Particle type with no members of its own, given its own preallocated slots in the shared
 * particle pool.
 */
package app.particles;

public abstract class PermanenceParticle extends ParticlePool {
}
