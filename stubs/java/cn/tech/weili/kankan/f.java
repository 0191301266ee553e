// Stand-in for the kankan (SkyDex) feed ad SDK's shrunk request settings cn.tech.weili.kankan.f; f.a is its builder
// (c(int) sets the ad count, a() builds).
package cn.tech.weili.kankan;

public class f {
    public final int count;

    private f(int count) {
        this.count = count;
    }

    public static class a {
        private int count = 1;

        public a c(int count) {
            this.count = count;
            return this;
        }

        public f a() {
            return new f(count);
        }
    }
}
