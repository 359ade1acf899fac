/*
 * Spring aspect that runs before every method annotated with AutoGenegrateId and writes a new
 * Snowflake id into a field of that method's first argument. doBefore is the advice;
 * handleGenegrateId reads the annotation through getAutoGenegrateId and passes its name to
 * genegrateIdFilter, which sets the field by reflection. All advised calls draw ids from the one
 * static SnowflakeIdWorker.
 */
package com.jalbefen.core.aspectj;

import com.jalbefen.core.annotation.AutoGenegrateId;
import com.jalbefen.core.util.SnowflakeIdWorker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class IdGengerateAspect {

    /**
     * One worker shared by every advised call and by any direct caller of the static
     * genegrateIdFilter.
     */
    public static final SnowflakeIdWorker idWorker = new SnowflakeIdWorker(0L, 0L);


    public static void genegrateIdFilter(JoinPoint joinPoint, String name) {
        // Assumes at least one argument and that it is non-null; otherwise the index or getClass
        // throws before the try block.
        Object params = joinPoint.getArgs()[0];
        Class<?> aClass = params.getClass();
        try {
            // getDeclaredField sees only fields declared on that exact class, not inherited ones,
            // and throws NoSuchFieldException instead of returning null; that exception is printed
            // and the method carries on without an id.
            Field declaredField = aClass.getDeclaredField(name);
            if (declaredField == null){
                throw new RuntimeException("注解["+name+"] 的域在实体类中不存在");
            }
            declaredField.setAccessible(true);
            declaredField.set(params,idWorker.nextId());
            joinPoint.getArgs()[0] = params;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 我们自定义的接口 定义切入点
     */
    @Pointcut("@annotation(com.jalbefen.core.annotation.AutoGenegrateId)")
    public void genegrateIdPointCut()
    {
    }

    @Before(value = "genegrateIdPointCut()")
    public void doBefore(JoinPoint point) throws Throwable
    {
        handleGenegrateId(point);
    }

    protected void handleGenegrateId(final JoinPoint joinPoint)
    {
        // 获得注解
        AutoGenegrateId controllerAutoGenegrateId = getAutoGenegrateId(joinPoint);
        // Returns early when the resolved method has no AutoGenegrateId, leaving the arguments
        // untouched.
        if (controllerAutoGenegrateId == null)
        {
            return;
        }

        genegrateIdFilter(joinPoint, controllerAutoGenegrateId.name());
    }

    /**
     * 是否存在注解，如果存在就获取
     */
    private AutoGenegrateId getAutoGenegrateId(JoinPoint joinPoint)
    {
        Signature signature = joinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method method = methodSignature.getMethod();

        if (method != null)
        {
            return method.getAnnotation(AutoGenegrateId.class);
        }
        return null;
    }
}
