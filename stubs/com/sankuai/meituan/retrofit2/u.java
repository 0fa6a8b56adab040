// Stand-in for the Retrofit fork's interceptor under the name the network module uses (outside code).
package com.sankuai.meituan.retrofit2;

public interface u extends Interceptor {
}
