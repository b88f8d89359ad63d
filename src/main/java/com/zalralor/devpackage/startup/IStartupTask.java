package com.zalralor.devpackage.startup;

/**
 * One step of the startup chain run by Main; a step ends by sending its code to the startup
 * handler (3 next, 4 retry, 2 quit).
 */
interface IStartupTask {
	/**
	 * A run must end by sending a code to the handler, or the chain does not move on.
	 */
	void execute();
}
