// Stand-in for the analytics event builder: b(name), c(type), a(id), each returns the builder.
package com.a.a.a;

public class k {
	String name;
	String type;
	String id;

	public k b(String name) {
		this.name = name;
		return this;
	}

	public k c(String type) {
		this.type = type;
		return this;
	}

	public k a(String id) {
		this.id = id;
		return this;
	}
}
