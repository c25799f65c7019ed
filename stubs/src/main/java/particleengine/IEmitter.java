// Stand-in for Particle Engine's IEmitter (a renderer type): the emitter type a stream action receives; no members needed.
package particleengine;

public interface IEmitter {
}
