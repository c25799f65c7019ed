package data.scripts.utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Intercept solution for a missile that is still speeding up.
 */
public class yrxp_Util {

    // samples used to find the first meeting time while the missile is still accelerating
    private static final int SAMPLES = 64;
    private static final int BISECTIONS = 40;

    /**
     * The point where a missile at {@code point}, moving at {@code speed} and accelerating at
     * {@code acceleration} up to {@code maxSpeed}, meets a target at {@code target} moving at the
     * constant velocity {@code targetVel}, assuming the missile flies straight at that point. The
     * earliest such meeting is returned as a new vector, or null when the missile can never catch
     * the target.
     */
    public static Vector2f intercept(Vector2f point, float speed, float acceleration, float maxSpeed, Vector2f target, Vector2f targetVel) {
        double rx = target.x - point.x;
        double ry = target.y - point.y;
        double vx = targetVel.x;
        double vy = targetVel.y;

        if (rx == 0 && ry == 0) {
            return new Vector2f(target);
        }

        double v0 = Math.max(0.0, speed);
        double a = Math.max(0.0, acceleration);
        // time spent accelerating, and the distance covered in it
        double accelTime = (a > 0 && maxSpeed > v0) ? (maxSpeed - v0) / a : 0.0;
        double accelDist = v0 * accelTime + 0.5 * a * accelTime * accelTime;
        double cruiseSpeed = (accelTime > 0) ? maxSpeed : v0;

        // While accelerating: find the first time the missile's travel reaches the target's
        // distance, by sampling and then bisecting the first sign change.
        if (accelTime > 0) {
            double prevT = 0.0;
            for (int i = 1; i <= SAMPLES; i++) {
                double t = accelTime * i / SAMPLES;
                if (gap(t, v0, a, rx, ry, vx, vy) >= 0) {
                    double lo = prevT;
                    double hi = t;
                    for (int k = 0; k < BISECTIONS; k++) {
                        double mid = 0.5 * (lo + hi);
                        if (gap(mid, v0, a, rx, ry, vx, vy) >= 0) {
                            hi = mid;
                        } else {
                            lo = mid;
                        }
                    }
                    return at(target, targetVel, hi);
                }
                prevT = t;
            }
        }

        // At constant speed after accelTime the travelled distance is c + s*t with
        // c = accelDist - s*accelTime. Meeting needs |r + v*t| = c + s*t, i.e.
        // (v.v - s^2) t^2 + 2 (r.v - c*s) t + (r.r - c^2) = 0, with t >= accelTime and c + s*t >= 0.
        double s = cruiseSpeed;
        double c = accelDist - s * accelTime;
        double qa = vx * vx + vy * vy - s * s;
        double qb = 2.0 * (rx * vx + ry * vy - c * s);
        double qc = rx * rx + ry * ry - c * c;

        double best = -1.0;
        if (Math.abs(qa) < 1e-9) {
            if (Math.abs(qb) > 1e-12) {
                best = pick(best, -qc / qb, accelTime, c, s);
            }
        } else {
            double disc = qb * qb - 4.0 * qa * qc;
            if (disc >= 0) {
                double sq = Math.sqrt(disc);
                best = pick(best, (-qb - sq) / (2.0 * qa), accelTime, c, s);
                best = pick(best, (-qb + sq) / (2.0 * qa), accelTime, c, s);
            }
        }

        if (best < 0) {
            return null;
        }
        return at(target, targetVel, best);
    }

    // missile travel minus target distance at time t, while accelerating
    private static double gap(double t, double v0, double a, double rx, double ry, double vx, double vy) {
        double dx = rx + vx * t;
        double dy = ry + vy * t;
        return v0 * t + 0.5 * a * t * t - Math.sqrt(dx * dx + dy * dy);
    }

    // keeps the earliest root that lies in the constant-speed phase with a non-negative travel
    private static double pick(double best, double t, double minT, double c, double s) {
        if (Double.isNaN(t) || t < minT || c + s * t < 0) {
            return best;
        }
        return (best < 0 || t < best) ? t : best;
    }

    private static Vector2f at(Vector2f target, Vector2f targetVel, double t) {
        return new Vector2f((float) (target.x + targetVel.x * t), (float) (target.y + targetVel.y * t));
    }
}
