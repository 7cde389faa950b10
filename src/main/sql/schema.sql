-- Tables and sequence of the ECB import, as the DAOs in src/main/java/dao use them.

create table sfvp (
	sfvp number(10) primary key,
	isin varchar2(12),
	ecb_eligible_dn varchar2(1),
	haircut number(10,4)
);

create table sfvpknj (
	idsfvpknj number(10) primary key,
	sfvp number(10) not null,
	isin varchar2(12),
	ecb_eligible_dn varchar2(1),
	haircut number(10,4),
	dan date not null
);

create sequence IDSFVPKNJ_PK_SEQ start with 1 increment by 1;
