package com.ms.com;

/**
 * Stand-in for the COM bridge's IUnknown of an old Windows VM, which can't be
 * had: the root of the COM interfaces, with nothing to call here.
 */
public interface IUnknown
{
}
