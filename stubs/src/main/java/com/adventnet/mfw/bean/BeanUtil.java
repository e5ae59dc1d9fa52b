// Stand-in for the platform's bean registry: maps bean names to classes through every beans.properties resource.
package com.adventnet.mfw.bean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class BeanUtil {

	private static Properties beans;

	private static synchronized Properties beans() throws IOException {
		if (beans == null) {
			Properties all = new Properties();
			Enumeration<URL> resources = BeanUtil.class.getClassLoader().getResources("beans.properties");
			while (resources.hasMoreElements()) {
				try (InputStream in = resources.nextElement().openStream()) {
					all.load(in);
				}
			}
			beans = all;
		}
		return beans;
	}

	/** A new instance of the bean registered under that name. */
	public static Object lookup(String beanName) throws Exception {
		String className = beans().getProperty(beanName);
		if (className == null) {
			throw new IllegalArgumentException("No bean named " + beanName);
		}
		return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
	}

	/** The bean for a user's or an account's scope: made with the scope when the bean takes one (a String constructor). */
	public static Object lookup(String beanName, Object scope) throws Exception {
		String className = beans().getProperty(beanName);
		if (className != null && scope != null) {
			try {
				return Class.forName(className.trim()).getDeclaredConstructor(String.class).newInstance(String.valueOf(scope));
			} catch (NoSuchMethodException e) {
				// the bean keeps no scope of its own
			}
		}
		return lookup(beanName);
	}
}
