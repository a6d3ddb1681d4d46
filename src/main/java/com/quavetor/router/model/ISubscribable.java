package com.quavetor.router.model;

/**
* Channel that can be a reference for subscription
*/
public interface ISubscribable
{
}
